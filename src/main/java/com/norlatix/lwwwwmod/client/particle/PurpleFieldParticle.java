/*
 * Client-side purple field particle. It starts with the spawn velocity, a randomised size and
 * tint, and a lifetime of 40 plus a random amount. Its tick is written out in full: it moves
 * position directly by velocity, decays velocity by 5%, adds random jitter every fifth count, and
 * fades in the last 30% of its life. Provider applies its sprite set through m_108335_ after
 * construction.
 */
package com.norlatix.lwwwwmod.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 紫色力场粒子效果
 */
public class PurpleFieldParticle extends TextureSheetParticle {

    protected PurpleFieldParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_172258_ = 0.3F;

        // 初始化粒子属性
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;

        // 设置大小
        this.f_107663_ *= 2.5F + (this.f_107223_.m_188501_() * 0.4F - 0.2F);

        // 设置生命周期
        this.f_107225_ = 40 + this.f_107223_.m_188503_(30);

        // 设置紫色光晕效果
        float colorVariation = this.f_107223_.m_188501_() * 0.4F;
        float baseR = 0.7F, baseG = 0.3F, baseB = 1.0F;

        // Math.min caps each channel at 1. For example, colorVariation 0.2 gives r 0.76, g 0.34
        // and b min(1, 1.04) = 1.0.
        float r = Math.min(1.0F, baseR + colorVariation * 0.3F);
        float g = Math.min(1.0F, baseG + colorVariation * 0.2F);
        float b = Math.min(1.0F, baseB + colorVariation * 0.2F);

        this.m_107253_(r, g, b);

        // 设置透明度
        this.f_107230_ = 0.7F + this.f_107223_.m_188501_() * 0.3F;
    }

    @Override
    public void m_5989_() {
        // f_107209_..f_107211_ take the position from before this tick's step.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            // 简单的力场运动，略微减速并带有一些随机性
            this.f_107212_ += this.f_107215_;
            this.f_107213_ += this.f_107216_;
            this.f_107214_ += this.f_107217_;

            // 渐变递减速度
            this.f_107215_ *= 0.95D;
            this.f_107216_ *= 0.95D;
            this.f_107217_ *= 0.95D;

            // 随机波动
            if (this.f_107224_ % 5 == 0) {
                // The jitter on each axis is (m_188500_()−0.5)×0.02. For example, a value of 0.75
                // adds 0.005.
                this.f_107215_ += (this.f_107223_.m_188500_() - 0.5D) * 0.02D;
                this.f_107216_ += (this.f_107223_.m_188500_() - 0.5D) * 0.02D;
                this.f_107217_ += (this.f_107223_.m_188500_() - 0.5D) * 0.02D;
            }

            // 淡出效果
            if (this.f_107224_ > this.f_107225_ * 0.7) {
                // For f_107225_ 50, the fade starts after count 35. Count 40 gives (1 − 5/15) ×
                // 0.8 ≈ 0.53. On the first fade tick alpha moves from its random value to just
                // under 0.8.
                this.f_107230_ = (1.0F - (float)(this.f_107224_ - (this.f_107225_ * 0.7)) / (float)(this.f_107225_ * 0.3)) * 0.8F;
            }
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTick) {
        // 始终使用最大亮度，确保光芒在黑暗环境中也清晰可见
        return 0xF000F0;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprite;

        public Provider(SpriteSet spriteSet) {
            this.sprite = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            PurpleFieldParticle particle = new PurpleFieldParticle(level, x, y, z, xd, yd, zd);
            // The sprite set is applied with no null check, unlike GlassFragmentParticle.Provider.
            particle.m_108335_(this.sprite);
            return particle;
        }
    }
}
