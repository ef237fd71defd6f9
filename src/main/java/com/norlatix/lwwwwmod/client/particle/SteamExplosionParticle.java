/*
 * A client-only textured particle whose f_107216_ starts high and positive, with small random
 * sideways values. The constructor randomizes f_107225_, scale, alpha and velocity. Each tick,
 * m_5989_ advances f_107224_, jitters and clamps the velocity, moves the particle, and shrinks and
 * fades it by the ratio f_107224_/f_107225_. The nested Provider holds one SpriteSet and builds a
 * fresh particle for each spawn call; that set is used for the first sprite pick and again on
 * every tick.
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
 * 蒸汽爆炸粒子效果
 * 特点：
 * - 寿命较短
 * - 初速度较高，主要向上
 * - 带轻微横向随机扰动
 */
@OnlyIn(Dist.CLIENT)
public class SteamExplosionParticle extends TextureSheetParticle {

    /**
     * Kept so m_5989_ can pass the same set to m_108339_ on every tick.
     */
    private final SpriteSet sprites;
    /**
     * Fixed at spawn; each tick derives f_107663_ from this value rather than from the previous
     * tick's scale, so the shrinking does not compound.
     */
    private final float initialScale;

    protected SteamExplosionParticle(ClientLevel level, double x, double y, double z,
                                     double dx, double dy, double dz,
                                     SpriteSet spriteSet) {
        // dx, dy, dz reach only the super constructor; the three velocity fields set below come
        // from random draws, not from the spawn arguments.
        super(level, x, y, z, dx, dy, dz);
        this.sprites = spriteSet;
        // 寿命 10-20 tick
        this.f_107225_ = 10 + this.f_107223_.m_188503_(11);
        this.f_107226_ = -0.01f; // 负值表示上浮倾向
        // With a draw of 0.5 this is 0.15 + 0.4 = 0.55, the base that later ticks scale down from.
        this.initialScale = 0.15f + this.f_107223_.m_188501_() * 0.8f;
        this.f_107663_ = this.initialScale;
        // 初始alpha偏高
        this.f_107230_ = 0.7f + this.f_107223_.m_188501_() * 0.3f;
        // 较高的向上初速度
        double speed = 0.3 + this.f_107223_.m_188500_() * 0.2;
        // Subtracting 0.5 centres the draw on zero, so a draw of 0.75 gives +0.005 and a draw of
        // 0.25 gives -0.005.
        this.f_107215_ = (this.f_107223_.m_188500_() - 0.5) * 0.02; // 轻微横向偏移
        // With a draw of 0.5 the speed is 0.4; f_107226_ (-0.01) is added on each tick, so after
        // ten ticks it is about 0.3, and -0.1 bounds how far it can fall.
        this.f_107216_ = speed; // 大部分向上
        this.f_107217_ = (this.f_107223_.m_188500_() - 0.5) * 0.02;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // These copies happen before the age check, so they are updated even on the tick the
        // particle is removed.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment: the test sees the old count. With f_107225_ = 10, calls with old values
        // 0 to 9 run and the eleventh call removes the particle. On the last running tick,
        // f_107224_ becomes 10, so lifeProgress reaches 1.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 轻微横向随机扰动（形成扩散云感）
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5) * 0.004;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5) * 0.004;
        // 限制水平速度
        this.f_107215_ = Math.max(-0.04, Math.min(0.04, this.f_107215_));
        this.f_107217_ = Math.max(-0.04, Math.min(0.04, this.f_107217_));

        // 重力 & 轻微上浮
        this.f_107216_ += this.f_107226_;
        this.f_107216_ = Math.max(-0.1, Math.min(0.5, this.f_107216_));

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.m_108339_(this.sprites);

        // At a ratio of 0.5, the scale is 65% of initialScale and alpha is 0.5. At 1, they are 30%
        // and 0.1.
        float lifeProgress = (float) this.f_107224_ / (float) this.f_107225_;
        // 逐渐缩小但保持较明显
        this.f_107663_ = this.initialScale * (1 - lifeProgress * 0.7f);
        // alpha 缓慢下降
        this.f_107230_ = (1 - lifeProgress) * 0.8f + 0.1f;
        if (this.f_107230_ < 0.05f) this.f_107230_ = 0.05f;
    }

    @Override
    public int m_6355_(float partialTick) {
        // A constant that ignores partialTick, so brightness does not vary with where the particle
        // is.
        return 0xF00000; // 天空光照 15，方块光照 0
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        /**
         * The type argument is ignored; each call makes a new particle that shares this provider's
         * SpriteSet.
         */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new SteamExplosionParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
