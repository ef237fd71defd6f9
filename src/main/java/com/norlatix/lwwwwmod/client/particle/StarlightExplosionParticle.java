/*
 * Client-only sprite particle that stays at its spawn point for LIFETIME ticks, fading linearly
 * and choosing its frame again from the sprite set after each base tick. The Provider keeps the
 * SpriteSet it receives and hands it to every particle it creates, and each particle stores it for
 * those per-tick calls. Each tick, velocity is zeroed before the base tick, and alpha is
 * recomputed after it.
 */
package com.norlatix.lwwwwmod.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 星光爆炸粒子
 * 在生成点原地播放序列帧动画，透明度随寿命线性淡出，全亮渲染。
 *
 * 粒子类型为 SimpleParticleType，无额外参数
 */
@OnlyIn(Dist.CLIENT)
public class StarlightExplosionParticle extends TextureSheetParticle {

    /**
     * 粒子寿命（tick）。
     */
    private static final int LIFETIME = 15;

    /**
     * Kept for the frame choice in m_5989_; every particle from one Provider shares the same set.
     */
    private final SpriteSet sprites;

    protected StarlightExplosionParticle(ClientLevel clientLevel, double x, double y, double z,
                                          double xSpeed, double ySpeed, double zSpeed,
                                          SpriteSet sprites) {
        super(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // f_107225_ is also the divisor of the fade in m_5989_, so it must stay above zero.
        this.f_107225_ = LIFETIME;
        // 无重力、不衰减速度、关闭物理碰撞
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.f_107219_ = false;
        // 随机尺寸 1.8~2.2
        this.f_107663_ = 1.8F + this.f_107223_.m_188501_() * 0.4F;
        // 完全不透明，白色
        this.f_107230_ = 1.0F;
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        // Same call that m_5989_ repeats each tick, made once here so a sprite is set before the
        // first tick.
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // 每 tick 清零速度，粒子停留在生成点
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        // The base tick runs after the zeroing, so it starts from no velocity whatever speeds the
        // Provider passed; afterwards alpha becomes (f_107225_ - f_107224_) / f_107225_, floored
        // at 0, e.g. 10/15 ≈ 0.67 when f_107224_ is 5, and 0 at 15.
        super.m_5989_();
        // 透明度随剩余寿命线性递减
        this.f_107230_ = Math.max(0.0F, (float)(this.f_107225_ - this.f_107224_)
                / (float)this.f_107225_);

        // The frame is chosen again only while f_107224_ is still below f_107225_.
        if (this.f_107224_ < this.f_107225_) {
            // 根据寿命选择纹理帧
            this.m_108339_(this.sprites);
        }
    }

    @Override
    public int m_6355_(float partialTicks) {
        // 全亮
        return 15728880;
    }

    /**
     * 自定义粒子提供者。
     */
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public StarlightExplosionParticle m_6966_(SimpleParticleType type, ClientLevel level,
                                                   double x, double y, double z,
                                                   double xSpeed, double ySpeed, double zSpeed) {
            // Incoming speeds are passed on, though m_5989_ clears them on every tick.
            return new StarlightExplosionParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
