/*
 * Draws a purple overlay on the screen while the player field holds an instance of
 * EffectInit.VOID_WHISPER. The overlay has two parts: a border halo with a gradient and scattered
 * edge particles, and up to three pulsing flashes, each made of dotted circles.
 * renderVoidWhisperEffects is the per-frame entry point. It refreshes the shared pulse phase
 * first, and the halo and flash code then both read that phase. Both parts take their strength
 * from the remaining duration and from the amplifier, capped at 2. Flash positions are kept in
 * static arrays and recomputed only after more than 2000 ms, and the one shared random source is
 * reseeded from the clock before each batch of draws.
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
import net.minecraft.world.effect.MobEffectInstance;

public class VoidWhisperEffectRenderer {
    private static final Minecraft minecraft = Minecraft.m_91087_();
    private static final RandomSource random = RandomSource.m_216327_();

    // 闪动位置数组（预计算优化）
    private static long lastFlashUpdate = 0;
    /**
     * There are five slots, but updateFlashPositions fills at most three. Unused slots get an x of
     * -100, and the render loop skips them by checking for a negative x.
     */
    private static final int[] flashPositionsX = new int[5];
    private static final int[] flashPositionsY = new int[5];
    private static final int[] flashSizes = new int[5];

    // 持续脉冲参数
    private static final long PULSE_CYCLE_DURATION = 3000; // 3秒
    /**
     * This value is written only by updateContinuousPulse and then read by the halo, flash and
     * intensity methods in the same frame, so the pulse must be updated before either render call.
     */
    private static float currentPulsePhase = 0f;

    /**
     * Returns early when the player field or the effect lookup is null, so nothing is drawn
     * without an active effect instance.
     */
    public static void renderVoidWhisperEffects(GuiGraphics guiGraphics, float partialTicks) {
        if (minecraft.f_91074_ == null) return;

        MobEffectInstance effect = minecraft.f_91074_.m_21124_(EffectInit.VOID_WHISPER.get());
        if (effect == null) return;

        int amplifier = effect.m_19564_();
        int duration = effect.m_19557_();

        // The cap keeps the size and alpha multipliers bounded. For example, amplifier 5 scales
        // the same as amplifier 2.
        int clampedAmplifier = Math.min(amplifier, 2);

        // 更新持续脉冲
        updateContinuousPulse();

        // 1. 渲染平滑的紫色光晕效果
        renderSmoothPurpleHalo(guiGraphics, clampedAmplifier, duration, partialTicks);

        // 2. 渲染随机的光亮闪动效果
        renderRandomScreenFlashes(guiGraphics, clampedAmplifier, duration, partialTicks);
    }

    // 更新持续脉冲
    private static void updateContinuousPulse() {
        long currentTime = System.currentTimeMillis();
        // The wall-clock time is mapped onto a fraction from 0 to 1 within each 3000 ms cycle. For
        // example, 7500 ms gives 1500/3000 = 0.5.
        float cyclePosition = (currentTime % PULSE_CYCLE_DURATION) / (float) PULSE_CYCLE_DURATION;
        currentPulsePhase = 0.65f + 0.35f * Mth.m_14031_(cyclePosition * 2 * (float)Math.PI); // 0.3-1.0范围
    }

    // 优化的平滑紫色光晕
    private static void renderSmoothPurpleHalo(GuiGraphics guiGraphics, int amplifier, int duration, float partialTicks) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        float intensity = calculateContinuousIntensity(duration, amplifier);

        // Very faint halos are skipped entirely, which avoids hundreds of near-invisible fill
        // calls.
        if (intensity <= 0.01f) return;

        // Blending is enabled so that the alpha byte of each fill color takes effect, and it is
        // disabled again afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // 渲染渐变光晕
        renderGradientHalo(guiGraphics, screenWidth, screenHeight, intensity);

        RenderSystem.disableBlend();
    }

    // 优化的屏幕闪动
    private static void renderRandomScreenFlashes(GuiGraphics guiGraphics, int amplifier, int duration, float partialTicks) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        // The remainder of duration over 100 is clamped to the range 0.1 to 0.8. For example, with
        // duration 1234 and amplifier 1, the value is 0.34 × 1.0 = 0.34. With amplifier 0 the
        // result never exceeds 0.4, and at the 0.1 floor it drops to 0.05, so the check below
        // returns.
        float baseIntensity = Mth.m_14036_((duration % 100) / 100.0f, 0.1f, 0.8f);
        baseIntensity *= (amplifier + 1) * 0.5f;

        if (baseIntensity <= 0.1f) return;

        long currentTime = System.currentTimeMillis();
        // lastFlashUpdate starts at 0, so the first frame always computes positions. After that,
        // they change only when more than 2000 ms have passed.
        if (currentTime - lastFlashUpdate > 2000) { // 每2秒更新一次位置
            updateFlashPositions(screenWidth, screenHeight, amplifier);
            lastFlashUpdate = currentTime;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        renderPrecomputedFlashes(guiGraphics, screenWidth, screenHeight, baseIntensity, amplifier);

        RenderSystem.disableBlend();
    }

    // 预计算闪动位置
    private static void updateFlashPositions(int screenWidth, int screenHeight, int amplifier) {
        random.m_188584_(System.currentTimeMillis());

        // This loop fills at most three slots, so slots 3 and 4 are always reset below. Each
        // position is kept at least 80 pixels from every screen edge. Base sizes run from 20 to 44
        // plus amplifier × 8, so amplifier 2 gives 36 to 60.
        int flashCount = Math.min(amplifier + 1, 3);
        for (int i = 0; i < flashCount; i++) {
            int margin = 80;
            flashPositionsX[i] = margin + random.m_188503_(screenWidth - 2 * margin);
            flashPositionsY[i] = margin + random.m_188503_(screenHeight - 2 * margin);
            flashSizes[i] = 20 + random.m_188503_(25) + amplifier * 8;
        }

        // 重置未使用的位置
        for (int i = flashCount; i < 5; i++) {
            flashPositionsX[i] = -100;
            flashPositionsY[i] = -100;
        }
    }

    // 渲染预计算的闪动
    private static void renderPrecomputedFlashes(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float intensity, int amplifier) {
        int baseColor = 0x6B2C9C;
        // With intensity 0.34, the alpha is 74 before the per-flash scaling.
        int alpha = (int) (intensity * 220);

        // 添加持续的脉冲亮度变化
        float pulseFactor = currentPulsePhase;

        for (int i = 0; i < 5; i++) {
            if (flashPositionsX[i] >= 0) {
                // 每个闪动有自己的相位变化
                float individualPulse = (1 + Mth.m_14031_((System.currentTimeMillis() * 0.002f + i))) * 0.5f;
                float currentIntensity = intensity * pulseFactor * (0.8f + individualPulse * 0.3f);

                renderOptimizedFlash(guiGraphics,
                        flashPositionsX[i], flashPositionsY[i],
                        (int)(flashSizes[i] * currentIntensity),
                        getColorWithAlpha(baseColor, (int)(alpha * currentIntensity)));
            }
        }
    }

    // 优化的闪光渲染
    private static void renderOptimizedFlash(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        if (radius <= 0) return;

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        int innerRadius = radius / 3;
        int middleRadius = radius * 2 / 3;
        int outerRadius = radius;

        // 使用简化的同心圆渲染
        renderSimpleCircle(guiGraphics, centerX, centerY, outerRadius, getColorWithAlpha(color & 0xFFFFFF, (color >>> 24) / 2));
        renderSimpleCircle(guiGraphics, centerX, centerY, middleRadius, getColorWithAlpha(color & 0xFFFFFF, (color >>> 24) * 3 / 4));
        renderSimpleCircle(guiGraphics, centerX, centerY, innerRadius, color);

        poseStack.m_85849_();
    }

    // 简化的圆形渲染
    private static void renderSimpleCircle(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        // The point count grows with the radius but is capped. A radius of 40 gives 45 points, and
        // any radius of 70 or more gives 60. Each point is drawn as a square whose side is at
        // least 2 pixels.
        int points = Math.min(25 + radius / 2, 60);
        for (int i = 0; i < points; i++) {
            float angle = (float) (2.0 * Math.PI * i / points);
            int x = (int) (centerX + radius * Math.cos(angle));
            int y = (int) (centerY + radius * Math.sin(angle));
            int size = Math.max(2, radius / 12);
            guiGraphics.m_280509_(x, y, x + size, y + size, color);
        }
    }

    // 持续的脉冲强度计算
    private static float calculateContinuousIntensity(int duration, int amplifier) {
        // Uses the remainder of duration over 60, clamped to the range 0.1 to 0.9. With amplifier
        // 2, the factor reaches 2.1, so the intensity can exceed 1. For example, 0.9 × 2.1 = 1.89,
        // and 160 × 1.89 then gives an alpha of 302, which getColorWithAlpha caps at 255.
        float baseIntensity = Mth.m_14036_((duration % 60) / 60.0f, 0.1f, 0.9f);
        baseIntensity *= (amplifier + 1) * 0.7f;

        // 添加持续的脉冲变化
        float pulseIntensity = currentPulsePhase;

        return baseIntensity * pulseIntensity;
    }

    // 渐变紫色光晕
    private static void renderGradientHalo(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float intensity) {
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        int outerColor = getColorWithAlpha(0x2F004B, (int)(intensity * 120)); // 外层深紫色
        int middleColor = getColorWithAlpha(0x4A1E6B, (int)(intensity * 160)); // 中层暗紫色
        int innerColor = getColorWithAlpha(0x6B2C9C, (int)(intensity * 100));  // 内层亮紫色

        // 光晕宽度随强度和脉冲变化
        int maxHaloSize = (int)(80 + 20 * intensity * currentPulsePhase);
        int middleHaloSize = (int)(55 + 15 * intensity * currentPulsePhase);
        int innerHaloSize = (int)(30 + 10 * intensity * currentPulsePhase);

        // 渲染渐变层
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, maxHaloSize, outerColor);
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, middleHaloSize, middleColor);
        renderHaloLayer(guiGraphics, screenWidth, screenHeight, innerHaloSize, innerColor);

        // 添加粒子效果增强氛围
        renderHaloParticles(guiGraphics, screenWidth, screenHeight, intensity);

        poseStack.m_85849_();
    }

    private static void renderHaloLayer(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int haloSize, int color) {
        if (haloSize <= 0) return;

        for (int i = 0; i < haloSize; i++) {
            // The alpha fades linearly from full at the screen edge to near zero at the band's
            // inner edge. The four strips overlap at the corners, so the corners are covered
            // twice.
            float alphaFactor = 1.0f - (float) i / haloSize;
            int currentColor = getColorWithAlpha(color & 0xFFFFFF, (int)((color >>> 24) * alphaFactor));

            // 上边框
            guiGraphics.m_280509_(0, i, screenWidth, i + 1, currentColor);
            // 下边框
            guiGraphics.m_280509_(0, screenHeight - i - 1, screenWidth, screenHeight - i, currentColor);
            // 左边框
            guiGraphics.m_280509_(i, 0, i + 1, screenHeight, currentColor);
            // 右边框
            guiGraphics.m_280509_(screenWidth - i - 1, 0, screenWidth - i, screenHeight, currentColor);
        }
    }

    // 添加光晕粒子效果
    private static void renderHaloParticles(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float intensity) {
        if (intensity < 0.3f) return;

        // 在光晕区域添加一些随机的紫色粒子
        long seed = System.currentTimeMillis() / 1000; // 每秒更新一次种子
        random.m_188584_(seed);

        // The particle count is 15 × intensity. Particles that fall more than 50 pixels inside
        // every edge are skipped, so fewer than this number are usually drawn.
        int particleCount = (int)(15 * intensity);
        int particleColor = getColorWithAlpha(0x8A2BE2, (int)(intensity * 150));

        for (int i = 0; i < particleCount; i++) {
            int x = random.m_188503_(screenWidth);
            int y = random.m_188503_(screenHeight);
            int size = 1 + random.m_188503_(4);

            // 只在边缘区域渲染粒子
            if (x > 50 && x < screenWidth - 50 && y > 50 && y < screenHeight - 50) {
                continue; // 跳过中心区域
            }

            guiGraphics.m_280509_(x, y, x + size, y + size, particleColor);
        }
    }

    /**
     * Alpha above 255 is capped at 255; only the low 24 bits of rgb are kept.
     */
    private static int getColorWithAlpha(int rgb, int alpha) {
        return (Math.min(alpha, 255) << 24) | (rgb & 0xFFFFFF);
    }
}
