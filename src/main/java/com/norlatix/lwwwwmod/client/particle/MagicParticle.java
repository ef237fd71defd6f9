/*
 * Draws a stationary full-bright sprite that grows briefly, then fades, and is removed after
 * LIFETIME_TICKS updates. Velocity is zeroed, and m_5989_ replaces the superclass update entirely.
 * It pins the previous position to the current one, advances f_107224_ itself, and derives size
 * and alpha from the share of life used. Provider passes its sprite set straight to the
 * constructor, which applies it with m_108339_.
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
 * 魔法粒子（通用瞬态法术爆发）。
 * <p>
 * 静止不动，在固定 10 tick 后淡出消失。
 * 无重力、无碰撞，速度清零，且 tick 中不调用移动。
 */
@OnlyIn(Dist.CLIENT)
public class MagicParticle extends TextureSheetParticle {
    /** 固定寿命（10 tick = 0.5s）。 */
    private static final int LIFETIME_TICKS = 10;
    /** 初始尺寸（动画缩放的基准）。 */
    private final float initialSize;

    protected MagicParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                            SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107225_ = LIFETIME_TICKS;
        this.f_107226_ = 0.0F; // 无重力
        this.f_107219_ = false; // 不碰撞
        this.f_172258_ = 1.0F;
        this.f_107215_ = 0.0;
        this.f_107216_ = 0.0;
        this.f_107217_ = 0.0;
        // f_107209-11 是渲染用的上一 tick 位置；与当前位置一致，插值才不会有位移
        this.f_107209_ = f_107212_;
        this.f_107210_ = f_107213_;
        this.f_107211_ = f_107214_;
        this.initialSize = 0.28F + this.f_107223_.m_188501_() * 0.22F;
        this.f_107663_ = initialSize;
        this.f_107230_ = 1.0F;
        this.m_108339_(sprites);
    }

    /** 每 tick 把上一 tick 位置同步为当前位置，不移动，只更新尺寸与透明度。 */
    @Override
    public void m_5989_() {
        this.f_107209_ = f_107212_;
        this.f_107210_ = f_107213_;
        this.f_107211_ = f_107214_;
        // The old count is compared before the increment. With f_107225_ 10, calls one to ten
        // raise the count to 1 through 10 and run the curves, and the eleventh call removes the
        // particle.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        float progress = (float) this.f_107224_ / (float) this.f_107225_; // 0 → 1
        // 大小曲线：0 → 0.15 从 0.65 倍线性放大到 1 倍；之后保持
        if (progress < 0.15F) {
            // Progress moves in steps of 0.1, so only 0.1 falls in this branch: 0.65 + 0.35 × (0.1
            // / 0.15) ≈ 0.883 of initialSize.
            this.f_107663_ = initialSize * (0.65F + 0.35F * (progress / 0.15F));
        } else {
            this.f_107663_ = initialSize;
        }
        // 透明曲线：0.7 开始渐隐
        if (progress > 0.7F) {
            // Progress 0.8, 0.9 and 1.0 give alpha of about 0.67, 0.33 and 0.
            this.f_107230_ = 1.0F - (progress - 0.7F) / 0.3F;
        } else {
            this.f_107230_ = 1.0F;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0; // 全亮
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            return new MagicParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
