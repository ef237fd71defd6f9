/*
 * Shows timed, jittering text overlays on the client screen and keeps one entry per distinct
 * displayed string in a shared static map. Either displayJitteryText overload adds or replaces an
 * entry and, while a client player exists, also starts a matching particle line. Each render call
 * ticks every entry down once, drops the expired ones and draws the rest. Each entry is scaled by
 * 1.5 and placed at a random spot picked on its first draw. It shakes by a fresh random offset on
 * every call and fades in and out through TextDisplay.getAlpha.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.events.text.MemoryInfluxTextParticleEvent;
import com.norlatix.lwwwwmod.util.TranslatedText;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class VoidWhisperOverlay {
    /**
     * Keyed by the resolved text, so showing the same string again replaces the old entry, which
     * restarts its fade and picks a new position.
     */
    private static final Map<String, TextDisplay> activeTexts = new HashMap<>();
    private static final RandomSource random = RandomSource.m_216327_();

    // 暗黑调色板
    public static final int[] DARK_COLORS = new int[] {
        0xA5FFF9,
        0xA5BCFF,
        0x3B1A1A
    };

    // 按语言键显示抖动文本
    public static void displayJitteryText(String langKey, String zhFallback, float jitterIntensity, int duration, int color, float alpha) {
        // The language key is resolved with the Chinese fallback. An empty result shows nothing
        // and spawns no particles.
        String text = TranslatedText.resolve(langKey, zhFallback);
        if (text.isEmpty()) return;
        // The entry keeps langKey and fallback as well as the text, so currentText can resolve
        // them again on later frames.
        activeTexts.put(text, new TextDisplay(langKey, zhFallback, text, jitterIntensity, duration, color, alpha));

        // 触发粒子线
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            MemoryInfluxTextParticleEvent.triggerTextParticleLine(langKey, zhFallback, color, alpha);
        }
    }

    /**
     * Overload for literal text. Null or empty text is ignored, and the entry has no language key,
     * so its text never changes.
     */
    public static void displayJitteryText(String text, float jitterIntensity, int duration, int color, float alpha) {
        if (text == null || text.isEmpty()) return;
        activeTexts.put(text, new TextDisplay(null, null, text, jitterIntensity, duration, color, alpha));

        // 触发粒子线
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            MemoryInfluxTextParticleEvent.triggerTextParticleLine(text, color, alpha);
        }
    }

    /**
     * update runs once per render call, so an entry's duration counts render calls rather than
     * game ticks.
     */
    public static void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTicks) {
        if (activeTexts.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        PoseStack poseStack = guiGraphics.m_280168_();
        // This outer push pairs with the pop after the loop, so the pose stack is left as it was
        // found.
        poseStack.m_85836_();
        // removeIf lets ticking, expiry and drawing happen in one pass. An entry whose count
        // reaches zero is removed before it is drawn on that call.
        activeTexts.entrySet().removeIf(entry -> {
            TextDisplay display = entry.getValue();
            display.update();
            if (display.shouldRemove()) return true;
            renderText(guiGraphics, display, screenWidth, screenHeight);
            return false;
        });
        poseStack.m_85849_();
    }

    private static void renderText(GuiGraphics guiGraphics, TextDisplay display, int screenWidth, int screenHeight) {
        PoseStack poseStack = guiGraphics.m_280168_();
        String text = display.currentText();
        // nextFloat minus 0.5 lies in [-0.5, 0.5), so intensity 2 shifts the text by up to about 5
        // pixels each way. The offset is redrawn on every call, which makes the text shake, and it
        // is applied before scaling, so it is in unscaled pixels.
        float offsetX = (random.m_188501_() - 0.5f) * display.jitterIntensity * 5;
        float offsetY = (random.m_188501_() - 0.5f) * display.jitterIntensity * 5;
        poseStack.m_85836_();
        poseStack.m_252880_(offsetX, offsetY, 0);
        poseStack.m_85836_();
        final float scale = 1.5f;
        poseStack.m_85841_(scale, scale, 1);
        int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(text);
        // -1 on both axes means no position has been chosen yet, so the position is picked once
        // and then kept. Coordinates are in scaled space: a 400-wide screen and 100-wide text give
        // maxX = (400 - 150) / 1.5 = 166, so the scaled right edge stays on screen. Math.max(1,
        // ...) keeps the bound positive when the text is wider than the screen, giving x = 0.
        if (display.x == -1 && display.y == -1) {
            int maxX = (int) ((screenWidth - textWidth * scale) / scale);
            display.x = random.m_188503_(Math.max(1, maxX));
            int maxY = (int) ((screenHeight - 20) / scale);
            display.y = random.m_188503_(Math.max(1, maxY));
        }
        int drawX = display.x;
        int drawY = display.y;
        // The 0..1 alpha becomes a byte in the top 8 bits over the colour's low 24 bits. For
        // example, alpha 0.5 gives 127, which is 0x7F.
        int alpha = (int) (255 * display.getAlpha());
        int finalColor = (alpha << 24) | (display.color & 0x00FFFFFF);
        // 简化阴影：仅一次 +1,+1
        int shadowColor = (alpha << 24);
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, text, drawX + 1, drawY + 1, shadowColor, false);
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, text, drawX, drawY, finalColor, false);
        // These two pops match the translate push and the scale push above.
        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    /**
     * Holds per-entry state. The position, the remaining count and the cached text change as the
     * entry is rendered.
     */
    private static class TextDisplay {
        public final String langKey;
        public final String fallback;
        public String text;
        public final float jitterIntensity;
        public int remainingTicks;
        public final int totalDuration;
        public final int color;
        public final float baseAlpha;
        /**
         * -1 marks an entry that has not been placed yet. renderText replaces it on the first
         * draw.
         */
        public int x = -1;
        public int y = -1;

        private final int FADE_IN_TICKS = 20;
        private final int FADE_OUT_TICKS = 20;
        private final int DISPLAY_TICKS;

        public TextDisplay(String langKey, String fallback, String text, float jitterIntensity, int duration, int color, float baseAlpha) {
            // An empty key is stored as null, so currentText treats it the same as having no key.
            this.langKey = (langKey != null && !langKey.isEmpty()) ? langKey : null;
            this.fallback = fallback;
            this.text = text;
            this.jitterIntensity = jitterIntensity;
            this.remainingTicks = duration;
            this.totalDuration = duration;
            this.color = color;
            this.baseAlpha = baseAlpha;
            // This is the steady middle phase between the two 20-step fades. Duration 100 gives
            // 60, and any duration under 40 gives 0.
            this.DISPLAY_TICKS = Math.max(0, duration - FADE_IN_TICKS - FADE_OUT_TICKS);
        }

        /**
         * Resolves the key again on every call, so a language change shows up while the entry is
         * still alive. An empty result keeps the last text.
         */
        public String currentText() {
            if (this.langKey != null) {
                String resolved = TranslatedText.resolve(this.langKey, this.fallback);
                if (!resolved.isEmpty()) this.text = resolved;
            }
            return this.text;
        }

        /**
         * Stops at zero, so shouldRemove stays true once the count has run out.
         */
        public void update() {
            if (remainingTicks > 0) remainingTicks--;
        }

        public boolean shouldRemove() {
            return remainingTicks <= 0;
        }

        /**
         * Example with duration 100 and base alpha 0.8. At elapsed 10 the fade-in gives 0.4. At
         * elapsed 50 the alpha is the full 0.8. At elapsed 90 the fade-out is 10 steps in, giving
         * 0.5 × 0.8 = 0.4.
         */
        public float getAlpha() {
            int elapsed = totalDuration - remainingTicks;
            if (elapsed < FADE_IN_TICKS) return (float) elapsed / FADE_IN_TICKS * baseAlpha;
            if (elapsed < FADE_IN_TICKS + DISPLAY_TICKS) return baseAlpha;
            int fadeOutElapsed = elapsed - (FADE_IN_TICKS + DISPLAY_TICKS);
            return (1.0f - (float) fadeOutElapsed / FADE_OUT_TICKS) * baseAlpha;
        }
    }
}
