/*
 * Draws a client-side screen overlay while the local player has the MEMORY_INFLUX effect: a gray
 * wash, fading colored bands along all four screen edges with scattered edge particles, and up to
 * three pulsing dotted-ring flashes. Each frame the pulse phase and the current palette color are
 * refreshed first, and the three passes then read those shared static values. Each pass sets its
 * strength from the effect's duration, taken modulo a period of its own, and from the amplifier,
 * which is capped at 2. Flash spots are re-rolled at most every two seconds and kept in fixed
 * arrays between frames.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MemoryInfluxEffectRenderer {
    
    private static final Minecraft minecraft = Minecraft.m_91087_();
    private static final RandomSource random = RandomSource.m_216327_();
    
    /**
     * The halo, the particles and the flashes all draw in the color picked at random from this
     * list. Entries carry RGB only, and getColorWithAlpha adds the alpha later.
     */
    private static final int[] COLOR_PALETTE = {
        0x8A2BE2,
        0xADD8E6,
        0xFFFFFF
    };
    
    private static int currentColor = COLOR_PALETTE[0];
    /**
     * Starts at 0, so the first frame's check passes and a palette color is chosen right away.
     */
    private static long lastColorChange = 0L;
    private static final long COLOR_CHANGE_INTERVAL = 2000L;
    
    private static final long PULSE_CYCLE_DURATION = 3000L;
    /**
     * This multiplier scales halo sizes, halo intensity and flash intensity. updateContinuousPulse
     * sets it once per frame.
     */
    private static float currentPulsePhase = 0f;
    
    /**
     * Starting at 0 makes the first flash pass re-roll positions before drawing, so the zeroed
     * arrays are never drawn.
     */
    private static long lastFlashUpdate = 0;
    /**
     * There are five slots, but at most three are filled because the amplifier is capped at 2. A
     * negative x marks a slot as hidden.
     */
    private static final int[] flashPositionsX = new int[5];
    private static final int[] flashPositionsY = new int[5];
    private static final int[] flashSizes = new int[5];
    
    public static void renderMemoryInfluxEffects(GuiGraphics guiGraphics, float partialTicks) {
        if (minecraft.f_91074_ == null) return;
        MobEffectInstance effect = minecraft.f_91074_.m_21124_(EffectInit.MEMORY_INFLUX.get());
        if (effect == null) return;
        
        // The cap bounds every amplifier-scaled value below, e.g. the flash count can be at most
        // 3.
        int amplifier = Math.min(effect.m_19564_(), 2);
        int duration = effect.m_19557_();
        
        // These two calls must run before the render passes, which all read currentPulsePhase and
        // currentColor.
        updateContinuousPulse();
        updateRandomColor();
        
        renderGrayOverlay(guiGraphics, amplifier, duration);
        renderSmoothHalo(guiGraphics, amplifier, duration, partialTicks);
        renderRandomFlashes(guiGraphics, amplifier, duration, partialTicks);
    }
    
    private static void updateContinuousPulse() {
        long currentTime = System.currentTimeMillis();
        // Gives the position within a 3000 ms cycle as a fraction from 0 up to just below 1, e.g.
        // a time of 7500 ms gives 1500/3000 = 0.5.
        float cyclePosition = (currentTime % PULSE_CYCLE_DURATION) / (float) PULSE_CYCLE_DURATION;
        // The phase is 0.65 plus 0.35 times m_14031_ of that fraction turned into an angle over a
        // full 2π turn.
        currentPulsePhase = 0.65f + 0.35f * Mth.m_14031_(cyclePosition * 2.0f * (float) Math.PI);
    }
    
    private static void updateRandomColor() {
        long now = System.currentTimeMillis();
        // More than 2000 ms must pass, strictly, and the random pick can land on the same color
        // again.
        if (now - lastColorChange > COLOR_CHANGE_INTERVAL) {
            lastColorChange = now;
            currentColor = COLOR_PALETTE[random.m_188503_(COLOR_PALETTE.length)];
        }
    }
    
    private static void renderGrayOverlay(GuiGraphics guiGraphics, int amplifier, int duration) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        
        // The integer modulo comes before the division, so duration 100 gives 20/80 = 0.25, which
        // is then passed with the bounds 0.2 and 0.7.
        float baseGray = Mth.m_14036_(duration % 80 / 80.0f, 0.2f, 0.7f);
        // Amplifier 0 to 2 scales this by 0.4, 0.8 or 1.2, e.g. 0.25 at amplifier 1 gives 0.2, and
        // that becomes an alpha of 36.
        float grayIntensity = baseGray * (amplifier + 1) * 0.4f;
        
        int grayAlpha = (int)(grayIntensity * 180.0f);
        if (grayAlpha <= 0) return;
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        
        int grayColor = getColorWithAlpha(0x808080, grayAlpha);
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, grayColor);
        
        RenderSystem.disableBlend();
    }
    
    private static void renderSmoothHalo(GuiGraphics guiGraphics, int amplifier, int duration, float partialTicks) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        
        float intensity = calculateIntensity(duration, amplifier);
        if (intensity <= 0.01f) return;
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        
        int baseColor = currentColor;
        
        // Intensity can exceed 1 at higher amplifiers (a base of 0.9 at amplifier 2 is 1.89 before
        // the pulse), so these alphas can pass 255. getColorWithAlpha then caps them.
        int outerAlpha = (int)(intensity * 100.0f);
        int middleAlpha = (int)(intensity * 140.0f);
        int innerAlpha = (int)(intensity * 90.0f);
        
        int outerColor = getColorWithAlpha(baseColor, outerAlpha);
        int middleColor = getColorWithAlpha(baseColor, middleAlpha);
        int innerColor = getColorWithAlpha(baseColor, innerAlpha);
        
        // Each layer grows from its base size by up to its extra pixels times intensity and pulse,
        // e.g. intensity 0.5 and phase 1.0 give outer 80, middle 52 and inner 30.
        int maxHaloSize = (int)(70.0f + 20.0f * intensity * currentPulsePhase);
        int middleHaloSize = (int)(45.0f + 15.0f * intensity * currentPulsePhase);
        int innerHaloSize = (int)(25.0f + 10.0f * intensity * currentPulsePhase);
        
        // Layers are drawn largest first and blend over one another, so pixels nearest the edges
        // are covered by all three.
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, maxHaloSize, outerColor);
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, middleHaloSize, middleColor);
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, innerHaloSize, innerColor);
        
        renderHaloParticles(guiGraphics, screenWidth, screenHeight, intensity);
        
        RenderSystem.disableBlend();
    }
    
    private static void renderRandomFlashes(GuiGraphics guiGraphics, int amplifier, int duration, float partialTicks) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        
        // Uses a period of 100 with the bounds 0.1 and 0.8, then scales by 0.5, 1.0 or 1.5 for
        // amplifier 0 to 2. At amplifier 0 the value must exceed 0.2 before scaling to get past
        // the next check.
        float baseIntensity = Mth.m_14036_(duration % 100 / 100.0f, 0.1f, 0.8f);
        baseIntensity *= (amplifier + 1) * 0.5f;
        
        if (baseIntensity <= 0.1f) return;
        
        long now = System.currentTimeMillis();
        // Spots are re-rolled only when more than two seconds have passed. Between re-rolls they
        // stay in place while their size and alpha keep pulsing.
        if (now - lastFlashUpdate > 2000L) {
            updateFlashPositions(screenWidth, screenHeight, amplifier);
            lastFlashUpdate = now;
        }
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        
        int baseColor = currentColor;
        int alpha = (int)(baseIntensity * 220.0f);
        
        for (int i = 0; i < 5; i++) {
            // Slots hidden by updateFlashPositions hold -100 and are skipped here.
            if (flashPositionsX[i] >= 0) {
                // Adding the slot index offsets each flash's pulse, so the flashes do not throb in
                // step.
                float individualPulse = (Mth.m_14031_(now * 0.002f + i) + 1.0f) * 0.5f;
                // For example, base 0.5, phase 1.0 and an individual pulse of 1.0 give 0.55, which
                // scales both the alpha and the radius of that flash.
                float currentIntensity = baseIntensity * currentPulsePhase * (0.8f + 0.3f * individualPulse);
                int color = getColorWithAlpha(baseColor, (int)(alpha * currentIntensity));
                renderOptimizedFlash(guiGraphics, flashPositionsX[i], flashPositionsY[i], 
                                   (int)(flashSizes[i] * currentIntensity), color);
            }
        }
        
        RenderSystem.disableBlend();
    }
    
    private static float calculateIntensity(int duration, int amplifier) {
        // Uses a period of 60 with the bounds 0.1 and 0.9, scales by 0.7, 1.4 or 2.1 for amplifier
        // 0 to 2, and then multiplies by the current pulse phase.
        float baseIntensity = Mth.m_14036_(duration % 60 / 60.0f, 0.1f, 0.9f);
        baseIntensity *= (amplifier + 1) * 0.7f;
        return baseIntensity * currentPulsePhase;
    }
    
    private static void updateFlashPositions(int screenWidth, int screenHeight, int amplifier) {
        // Seeded from the current time in milliseconds before the spots are placed.
        random.m_188584_(System.currentTimeMillis());
        int flashCount = Math.min(amplifier + 1, 3);
        
        for (int i = 0; i < flashCount; i++) {
            int margin = 80;
            // The 80-pixel margin keeps spots away from the edges. The bound given to m_188503_ is
            // the dimension minus 160, so the screen must be larger than 160 both ways for that
            // bound to be positive.
            flashPositionsX[i] = margin + random.m_188503_(screenWidth - 2 * margin);
            flashPositionsY[i] = margin + random.m_188503_(screenHeight - 2 * margin);
            // Size is 20 to 44 plus 8 per amplifier level, e.g. 28 to 52 at amplifier 1.
            flashSizes[i] = 20 + random.m_188503_(25) + amplifier * 8;
        }
        
        // Unused slots are moved off-screen so the draw loop skips them. Their sizes are left as
        // they were.
        for (int i = flashCount; i < 5; i++) {
            flashPositionsX[i] = -100;
            flashPositionsY[i] = -100;
        }
    }
    
    private static void renderOptimizedFlash(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        if (radius <= 0) return;
        
        // m_85836_ and m_85849_ on the pose stack bracket the three rings and must stay paired.
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        
        // For example, radius 30 gives rings at 10, 20 and 30. The outer ring gets half the alpha,
        // the middle ring three quarters, and the inner ring the full alpha.
        int innerRadius = radius / 3;
        int middleRadius = radius * 2 / 3;
        int outerRadius = radius;
        
        renderSimpleCircle(guiGraphics, centerX, centerY, outerRadius, 
                         getColorWithAlpha(color & 0xFFFFFF, (color >>> 24) / 2));
        renderSimpleCircle(guiGraphics, centerX, centerY, middleRadius, 
                         getColorWithAlpha(color & 0xFFFFFF, (color >>> 24) * 3 / 4));
        renderSimpleCircle(guiGraphics, centerX, centerY, innerRadius, color);
        
        poseStack.m_85849_();
    }
    
    private static void renderSimpleCircle(GuiGraphics guiGraphics, int centerX, int centerY, 
                                         int radius, int color) {
        // The rings are not filled; small squares are placed along the circumference. Radius 30
        // gives 40 points of size 2, and the point count is capped at 60.
        int points = Math.min(25 + radius / 2, 60);
        for (int i = 0; i < points; i++) {
            float angle = (float)(2.0 * Math.PI * i / points);
            int x = (int)(centerX + radius * Math.cos(angle));
            int y = (int)(centerY + radius * Math.sin(angle));
            int size = Math.max(2, radius / 12);
            guiGraphics.m_280509_(x, y, x + size, y + size, color);
        }
    }
    
    private static void renderHaloLayer(GuiGraphics guiGraphics, int screenWidth, int screenHeight, 
                                      int haloSize, int color) {
        if (haloSize <= 0) return;
        
        // Each step i draws a one-pixel strip at depth i on all four edges. Alpha falls linearly
        // from full at the edge to 1/haloSize of it at the innermost strip, and corner pixels get
        // both a row strip and a column strip.
        for (int i = 0; i < haloSize; i++) {
            float alphaFactor = 1.0f - (float)i / haloSize;
            int currentColor = getColorWithAlpha(color & 0xFFFFFF, (int)((color >>> 24) * alphaFactor));
            
            guiGraphics.m_280509_(0, i, screenWidth, i + 1, currentColor);
            guiGraphics.m_280509_(0, screenHeight - i - 1, screenWidth, screenHeight - i, currentColor);
            guiGraphics.m_280509_(i, 0, i + 1, screenHeight, currentColor);
            guiGraphics.m_280509_(screenWidth - i - 1, 0, screenWidth - i, screenHeight, currentColor);
        }
    }
    
    private static void renderHaloParticles(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float intensity) {
        // Particles appear only at intensity 0.3 and above.
        if (intensity < 0.3f) return;
        
        // Seeding with the whole second keeps the same particle positions for that second, instead
        // of new ones every frame.
        long seed = System.currentTimeMillis() / 1000L;
        random.m_188584_(seed);
        
        // For example, intensity 0.6 gives 9 draws.
        int particleCount = (int)(15.0f * intensity);
        int particleColor = getColorWithAlpha(currentColor, (int)(intensity * 150.0f));
        
        for (int i = 0; i < particleCount; i++) {
            int x = random.m_188503_(screenWidth);
            int y = random.m_188503_(screenHeight);
            
            // Points more than 50 pixels inside every edge are dropped. Only points near the edges
            // are drawn, so at most particleCount squares appear.
            if (x > 50 && x < screenWidth - 50 && y > 50 && y < screenHeight - 50) {
                continue;
            }
            
            int size = 1 + random.m_188503_(4);
            guiGraphics.m_280509_(x, y, x + size, y + size, particleColor);
        }
    }
    
    /**
     * Alpha above 255 is capped at 255. Any RGB bits above 24 are dropped.
     */
    private static int getColorWithAlpha(int rgb, int alpha) {
        return (Math.min(alpha, 255) << 24) | (rgb & 0xFFFFFF);
    }
}
