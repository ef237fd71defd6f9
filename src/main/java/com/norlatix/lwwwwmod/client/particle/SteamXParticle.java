/*
 * A client-only textured particle with an upward drift. The constructor picks a random f_107225_,
 * scale, alpha and velocity. Each call to m_5989_ then counts age, ends the particle past
 * f_107225_, perturbs and clamps the velocity, moves it, and recomputes scale and alpha from the
 * age ratio. The nested Provider creates one particle per spawn request, reusing the single
 * SpriteSet it was built with.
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
 * 蒸汽粒子效果 - 行为与 SteamParticle 相同
 */
@OnlyIn(Dist.CLIENT)
public class SteamXParticle extends TextureSheetParticle {

    /**
     * Held for the per-tick m_108339_ call in m_5989_.
     */
    private final SpriteSet sprites;
    /**
     * Never changes after spawn, so the per-tick scale is always a fraction of this starting
     * value.
     */
    private final float initialScale;

    protected SteamXParticle(ClientLevel level, double x, double y, double z,
                             double dx, double dy, double dz,
                             SpriteSet spriteSet) {
        // Velocity passed as dx, dy, dz goes no further than super; the fields below are set from
        // the random source instead.
        super(level, x, y, z, dx, dy, dz);
        this.sprites = spriteSet;

        // 寿命设置 - 20-50 ticks (1-2.5 秒)
        this.f_107225_ = 20 + this.f_107223_.m_188503_(31);

        // 物理参数 - 较小的重力，向上飘
        this.f_107226_ = -0.005f; // 负值表示向上浮

        // 初始缩放
        this.initialScale = 0.1f + this.f_107223_.m_188501_();
        // A draw of 0.25 makes initialScale 0.35. Halfway through life the scale is 0.35 × 0.65 ≈
        // 0.23, and on the final tick it is 0.105.
        this.f_107663_ = this.initialScale;

        // 初始透明度 - 较不透明
        this.f_107230_ = 0.7f + this.f_107223_.m_188501_() * 0.3f;

        // 初速度 - 向上移动为主，带一点随机横向运动
        double speed = 0.08 + this.f_107223_.m_188500_() * 0.12;
        this.f_107215_ = (this.f_107223_.m_188500_() - 0.5) * 0.06; // 轻微横向偏移
        // With a draw of 0.25 the start speed is 0.11. Each tick subtracts 0.005 before the [-0.1,
        // 0.25] clamp, so it is 0.06 after ten ticks.
        this.f_107216_ = speed; // 向上为主
        this.f_107217_ = (this.f_107223_.m_188500_() - 0.5) * 0.06;

        // 设置初始精灵
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // Done before the age test, so these are refreshed even on the tick that removes the
        // particle.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The comparison uses the value before the increment. If f_107225_ = 50, calls with old
        // counts 0 to 49 run and the 51st removes the particle. The age ratio computed further
        // down is taken after the increment, so it starts at 1/50 and ends at 1.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 添加轻微的随机横向运动（模拟空气扰动）
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.008;
        // Jitter is added to the current velocity rather than replacing it, so it accumulates; the
        // clamp below bounds the total.
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.008;

        // 限制最大速度
        this.f_107215_ = Math.max(-0.08, Math.min(0.08, this.f_107215_));
        // Keeps each horizontal component within ±0.08 however the random steps add up.
        this.f_107217_ = Math.max(-0.08, Math.min(0.08, this.f_107217_));

        // 应用重力（增加向上的速度）
        this.f_107216_ += this.f_107226_;

        // 限制垂直速度
        this.f_107216_ = Math.max(-0.1, Math.min(0.25, this.f_107216_));

        // 移动
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // 更新精灵基于年龄
        this.m_108339_(this.sprites);

        // 计算淡出
        float lifeProgress = (float) this.f_107224_ / (float) this.f_107225_;

        // 缩小效果 - 随着年龄增长而缩小
        this.f_107663_ = this.initialScale * (1 - lifeProgress * 0.7f);

        // 淡出 - 随着年龄增长而变透明
        this.f_107230_ = (1 - lifeProgress) * 0.8f + 0.1f;

        // 确保 alpha 不会太低
        if (this.f_107230_ < 0.05f) {
            this.f_107230_ = 0.05f;
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // Ignores partialTick and returns a fixed value, so the particle's brightness does not
        // follow the light where it is.
        return 0xF00000; // 天空光照 15，方块光照 0
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        /**
         * The type argument is unused; every call returns a new particle bound to the same sprite
         * set.
         */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new SteamXParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
