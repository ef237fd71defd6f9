/*
 * Client-side flash for a lightning explosion that stays in place for 18 ticks. The constructor
 * fixes a random scale and a roll centred on zero, and applies the sprite set. Each tick stores
 * the position, counts f_107224_ toward f_107225_, then zeroes velocity, refreshes the sprite, and
 * forces scale and alpha back to their fixed values. Brightness is a fixed packed value.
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
 * 闪电爆炸粒子效果
 */
@OnlyIn(Dist.CLIENT)
public class LightningExplosionParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float initialScale;
    /**
     * Written to both f_107231_ and f_107204_ in the constructor; the tick does not read it again.
     */
    private final float initialRoll;

    protected LightningExplosionParticle(ClientLevel level, double x, double y, double z,
                                        double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = spriteSet;
        this.f_107225_ = 18;
        this.f_107226_ = 0.0F; // 不受重力影响
        this.initialScale = 0.8F + this.f_107223_.m_188501_() * 0.8F;
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 1.0F; // 完全不透明
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        // (r×2−1)×π centres the roll on zero. For example, r 0.75 gives 0.5π and r 0.25 gives
        // −0.5π.
        this.initialRoll = (this.f_107223_.m_188501_() * 2.0f - 1.0f) * (float)Math.PI;
        this.f_107231_ = this.initialRoll;
        this.f_107204_ = this.initialRoll;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // 检查粒子是否过期
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 保持静止
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        // The sprite is chosen again each tick from the stored set.
        this.m_108339_(this.sprites);
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 1.0F;
    }

    @Override
    public int m_6355_(float partialTick) {
        // 始终使用最大亮度，确保在黑暗环境中也清晰可见
        return 0xF000F0;
    }

    // 粒子提供者
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double dx, double dy, double dz) {
            // The sprite set goes to the constructor, which applies it to the new particle at
            // once.
            return new LightningExplosionParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
