/*
 * Keeps a static list of camera shake effects on the client, advances each effect once per client
 * tick, and adds their summed angle offsets to the camera whenever the viewport computes its
 * angles. Effects enter through the three add methods. onClientTick calls update on each effect
 * and drops those whose isFinished is true. onCameraSetup reads the same list with the current
 * partial tick, so the motion stays smooth between ticks. ScreenShakeEffect produces a sine/cosine
 * wobble that ramps in and out, while EarthquakeEffect layers several waves and a noise term and
 * also derives a position offset.
 */
package com.norlatix.lwwwwmod.client.screenshake;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ScreenShakeHandler {

    /**
     * Shared by both event handlers and the add methods; entries are removed only in onClientTick,
     * after update has marked them inactive.
     */
    private static final List<ScreenShakeEffect> activeEffects = new ArrayList<>();

    /**
     * 添加一个屏幕抖动效果
     */
    public static void addShakeEffect(ScreenShakeEffect effect) {
        activeEffects.add(effect);
    }

    /**
     * 添加一个简单的屏幕抖动效果
     *
     * @param intensity 强度
     * @param duration  持续时间 (ticks)
     * @param frequency 频率 (影响振动频率)
     */
    public static void addShakeEffect(float intensity, int duration, float frequency) {
        // Equivalent to constructing a ScreenShakeEffect and passing it to the overload above.
        activeEffects.add(new ScreenShakeEffect(intensity, duration, frequency));
    }


    /**
     * 添加地震效果 - 三维随机抖动
     */
    public static void addEarthquakeEffect(float intensity, int duration) {
        // Earthquakes take no frequency argument because the subclass fixes its own base
        // frequency.
        activeEffects.add(new EarthquakeEffect(intensity, duration));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Work happens only in the END phase, so each effect ages once per client tick, and
        // nothing ages while Minecraft.m_91087_().m_91104_() is true, which also freezes the ages
        // that getShake reads.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().m_91104_()) {
            return;
        }

        // 更新所有活动效果
        Iterator<ScreenShakeEffect> iterator = activeEffects.iterator();
        // The explicit iterator lets finished effects be removed during the walk without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            ScreenShakeEffect effect = iterator.next();
            effect.update();

            // An effect finishes on the update where its age reaches duration, so an effect with
            // duration 40 is removed on its 40th tick.
            if (effect.isFinished()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // Leaves the event's angles untouched when the list is empty or under the same m_91104_
        // condition that the tick handler checks.
        if (activeEffects.isEmpty() || Minecraft.m_91087_().m_91104_()) {
            return;
        }

        Camera camera = event.getCamera();
        // This value is added to each effect's age inside getShake and getPositionOffset, so the
        // offsets move between whole ticks.
        float partialTicks = Minecraft.m_91087_().m_91296_();

        // 计算所有效果的叠加抖动
        Vec3 totalShake = Vec3.f_82478_;
        Vec3 totalPositionOffset = Vec3.f_82478_;

        // Offsets from every active effect are combined through m_82549_, so overlapping shakes
        // stack, and no per-axis bound is applied to the combined vector here.
        for (ScreenShakeEffect effect : activeEffects) {
            if (effect.isActive()) {
                Vec3 shake = effect.getShake(partialTicks);
                totalShake = totalShake.m_82549_(shake);

                // 如果是地震效果，计算位置偏移
                if (effect instanceof EarthquakeEffect) {
                    // Only EarthquakeEffect instances contribute a position offset; plain shakes
                    // change the angles only.
                    Vec3 positionOffset = ((EarthquakeEffect) effect).getPositionOffset(partialTicks);
                    totalPositionOffset = totalPositionOffset.m_82549_(positionOffset);
                }
            }
        }

        // 应用抖动到相机角度
        event.setYaw(event.getYaw() + (float) totalShake.f_82479_);
        event.setPitch(event.getPitch() + (float) totalShake.f_82480_);
        event.setRoll(event.getRoll() + (float) totalShake.f_82481_);

        // 位置偏移（仅地震效果有）：只计算到局部变量，不设置到相机上
        if (!totalPositionOffset.equals(Vec3.f_82478_)) {
            Vec3 cameraPos = camera.m_90583_();
            cameraPos = cameraPos.m_82549_(totalPositionOffset);
        }
    }

    /**
     * 屏幕抖动效果类
     */
    public static class ScreenShakeEffect {
        /**
         * intensity scales every axis, duration is in ticks and divides age to give progress, and
         * frequency multiplies elapsed time inside the wave arguments.
         */
        protected final float intensity;
        protected final int duration;
        protected final float frequency;
        /**
         * Counts completed update calls; subclasses read it together with active.
         */
        protected int age;
        protected boolean active = true;

        /**
         * 创建一个屏幕抖动效果
         *
         * @param intensity 强度
         * @param duration  持续时间 (ticks)
         * @param frequency 频率 (影响振动频率)
         */
        public ScreenShakeEffect(float intensity, int duration, float frequency) {
            this.intensity = intensity;
            this.duration = duration;
            this.frequency = frequency;
            this.age = 0;
        }

        /**
         * Once age reaches duration, active becomes false and never turns back on; with a duration
         * of 0 or less this happens on the first call.
         */
        public void update() {
            age++;
            if (age >= duration) {
                active = false;
            }
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Always the negation of isActive; the tick handler removes effects based on this, and the
         * camera handler filters on isActive.
         */
        public boolean isFinished() {
            return !active;
        }

        /**
         * 获取抖动向量
         *
         * @param partialTicks 部分刻度（用于插值）
         * @return 抖动向量 (yaw, pitch, roll)
         */
        public Vec3 getShake(float partialTicks) {
            if (!active) {
                return Vec3.f_82478_;
            }

            // 计算衰减 - 开始时渐强，结束时渐弱
            float progress = (age + partialTicks) / duration;
            // With duration 100, age 10 and partialTicks 0.5, progress is 0.105 and decay becomes
            // 0.525; at age 95 progress is 0.955 and decay is (1 - 0.955) / 0.2 = 0.225.
            float decay = 1.0f;

            // 最初20%逐渐增强，最后20%逐渐衰减，中间保持全强度
            if (progress < 0.2f) {
                decay = progress / 0.2f;
            } else if (progress > 0.8f) {
                decay = (1.0f - progress) / 0.2f;
            }

            // 计算当前强度
            float currentIntensity = intensity * decay;

            // 计算时间相关值
            float time = (age + partialTicks) * frequency;

            // 不同轴上使用不同频率和相位的正弦/余弦，创建更自然的颤抖
            float yawOffset = (float) (Math.sin(time * 1.3) * currentIntensity * 3.0);
            // time is (age + partialTicks) * frequency, so frequency 0.5 at age 20 gives time 10,
            // a yaw of sin(13) * intensity * 3 and a pitch of cos(17) * intensity * 2.
            float pitchOffset = (float) (Math.cos(time * 1.7) * currentIntensity * 2.0);
            float rollOffset = (float) (Math.sin(time * 2.1) * currentIntensity * 1.5);

            // 确保最大抖动不会过大
            yawOffset = Mth.m_14036_(yawOffset, -5.0f, 5.0f);
            // Each axis goes through Mth.m_14036_ with its own bounds, ±5 for yaw, ±3 for pitch
            // and ±2 for roll; with intensity 1 the raw amplitudes 3, 2 and 1.5 already fall
            // inside them.
            pitchOffset = Mth.m_14036_(pitchOffset, -3.0f, 3.0f);
            rollOffset = Mth.m_14036_(rollOffset, -2.0f, 2.0f);

            return new Vec3(yawOffset, pitchOffset, rollOffset);
        }
    }

    /**
     * 地震效果类 - 模拟真实地震的三维随机抖动
     */
    public static class EarthquakeEffect extends ScreenShakeEffect {
        /**
         * Derived once in the constructor as 0.7, 1.2 and 0.3 times intensity, so intensity 2
         * gives 1.4, 2.4 and 0.6.
         */
        private final float lowFrequencyIntensity;
        private final float verticalIntensity;
        private final float rumbleIntensity;
        /**
         * The constructor overwrites these with values in [0, 1000), so two earthquakes started at
         * once follow different noise paths.
         */
        private float noiseX = 0;
        private float noiseY = 0;
        private float noiseZ = 0;

        /**
         * 创建一个地震效果
         *
         * @param intensity 总体强度
         * @param duration  持续时间 (ticks)
         */
        public EarthquakeEffect(float intensity, int duration) {
            // Only the high-frequency layer in getShake reads this frequency; at 0.15, that
            // layer's phase advances 0.3 per tick.
            super(intensity, duration, 0.15f); // 基础频率较低

            // 三种独立的地震分量强度
            this.lowFrequencyIntensity = intensity * 0.7f; // 低频大幅度晃动
            this.verticalIntensity = intensity * 1.2f;     // 垂直方向抖动（地面震动）
            this.rumbleIntensity = intensity * 0.3f;       // 持续的微震

            // 初始化噪声种子
            this.noiseX = (float) (Math.random() * 1000);
            this.noiseY = (float) (Math.random() * 1000);
            this.noiseZ = (float) (Math.random() * 1000);
        }

        @Override
        public Vec3 getShake(float partialTicks) {
            if (!active) {
                return Vec3.f_82478_;
            }

            // 计算衰减 - 使用地震专用衰减曲线
            float progress = (age + partialTicks) / duration;
            // Uses the earthquake decay curve below instead of the base class's 20% ramps.
            float decay = getEarthquakeDecay(progress);

            // 时间在各个维度上推进
            float time = age + partialTicks;

            // 高频晃动 (模拟地面细微震动)
            float highFreqTime = time * frequency * 2.0f;
            // The low, vertical and rumble layers below use fixed time rates of 0.05, 0.3 and 0.02
            // and do not read frequency.
            float yawHigh = (float) (Math.sin(highFreqTime * 1.1) * intensity * decay * 2.0);
            float pitchHigh = (float) (Math.cos(highFreqTime * 1.3) * intensity * decay * 1.5);
            float rollHigh = (float) (Math.sin(highFreqTime * 0.9) * intensity * decay * 1.0);

            // 低频晃动 (模拟大范围地动)
            float lowFreqTime = time * 0.05f;
            float yawLow = (float) (Math.sin(lowFreqTime * 1.7) * lowFrequencyIntensity * decay * 4.0);
            float pitchLow = (float) (Math.cos(lowFreqTime * 2.1) * lowFrequencyIntensity * decay * 3.0);
            float rollLow = (float) (Math.sin(lowFreqTime * 1.9) * lowFrequencyIntensity * decay * 2.0);

            // 垂直抖动 (重点关注pitch)
            float verticalTime = time * 0.3f;
            float pitchVertical = (float) (Math.sin(verticalTime * 2.5) * verticalIntensity * decay * 5.0);

            // 用噪声实现更真实的随机效果
            float noiseScale = 0.5f * decay;
            // getPerlinNoise returns a product of four sines and cosines, so each noise term stays
            // within noiseScale times its axis factor, and it shrinks with decay like the other
            // layers.
            float yawNoise = getPerlinNoise(noiseX + time * 0.1f, 0) * noiseScale;
            float pitchNoise = getPerlinNoise(0, noiseY + time * 0.12f) * noiseScale * 1.2f;
            float rollNoise = getPerlinNoise(noiseZ + time * 0.08f, noiseZ + time * 0.09f) * noiseScale * 0.8f;

            // 隆隆声 - 持续的微震
            float rumbleTime = time * 0.02f;
            float rumble = (float) (Math.sin(rumbleTime * 3.0) * rumbleIntensity * decay * 0.5);

            // 结合所有效果
            float totalYaw = (yawHigh * 0.3f + yawLow * 0.5f + yawNoise * 0.2f + rumble) * 0.8f;
            // The layer weights differ per axis: rumble enters yaw and pitch unweighted and roll
            // not at all, and the final factors 0.8, 1.0 and 0.6 scale yaw, pitch and roll.
            float totalPitch = (pitchHigh * 0.2f + pitchLow * 0.4f + pitchVertical * 0.3f + pitchNoise * 0.1f + rumble) * 1.0f;
            float totalRoll = (rollHigh * 0.2f + rollLow * 0.3f + rollNoise * 0.5f) * 0.6f;

            // 限制最大旋转角度
            totalYaw = Mth.m_14036_(totalYaw, -8.0f, 8.0f);
            // These bounds of ±8, ±6 and ±4 are wider than the base class's ±5, ±3 and ±2.
            totalPitch = Mth.m_14036_(totalPitch, -6.0f, 6.0f);
            totalRoll = Mth.m_14036_(totalRoll, -4.0f, 4.0f);

            return new Vec3(totalYaw, totalPitch, totalRoll);
        }

        /**
         * 地震专用衰减函数
         */
        private float getEarthquakeDecay(float progress) {
            // The curve rises linearly over the first 10%, holds full strength up to 70%, falls to
            // 0.3 by 90%, then falls linearly to zero; the pieces meet at each boundary, for
            // example 0.8 gives 0.65 and 0.9 gives 0.3 from either side.
            if (progress < 0.1f) {
                return progress / 0.1f;
            } else if (progress < 0.7f) {
                return 1.0f;
            } else if (progress < 0.9f) {
                return 1.0f - ((progress - 0.7f) / 0.2f * 0.7f);
            } else {
                return (1.0f - progress) / 0.1f * 0.3f;
            }
        }

        /**
         * 简单的噪声模拟，用于更自然的随机效果
         */
        private float getPerlinNoise(float x, float y) {
            // 简化的噪声函数
            return (float) (Math.sin(x * 0.1) * Math.cos(y * 0.1) *
                    Math.sin(x * 0.05 + y * 0.03) * Math.cos(x * 0.03 - y * 0.05));
        }

        /**
         * 获取位置偏移（水平和垂直）
         */
        public Vec3 getPositionOffset(float partialTicks) {
            if (!active) {
                return Vec3.f_82478_;
            }

            // Uses the same decay as getShake; x and z sway with amplitude 0.05 * intensity and y
            // bobs with amplitude 0.1 * verticalIntensity, so intensity 2 peaks at 0.1
            // horizontally and 0.24 vertically.
            float progress = (age + partialTicks) / duration;
            float decay = getEarthquakeDecay(progress);
            float time = age + partialTicks;

            // 垂直方向的颠簸
            float verticalTime = time * 0.4f;
            float verticalOffset = (float) (Math.sin(verticalTime * 2.0) *
                    verticalIntensity * decay * 0.1f);

            // 水平晃动
            float horizontalTime = time * 0.2f;
            float horizontalX = (float) (Math.cos(horizontalTime * 1.5) *
                    intensity * decay * 0.05f);
            float horizontalZ = (float) (Math.sin(horizontalTime * 1.3) *
                    intensity * decay * 0.05f);

            // The vertical bob goes in y; onCameraSetup sums these vectors into
            // totalPositionOffset.
            return new Vec3(horizontalX, verticalOffset, horizontalZ);
        }
    }
}
