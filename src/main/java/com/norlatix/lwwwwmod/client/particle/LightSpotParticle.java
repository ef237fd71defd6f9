/*
 * Draws a small full-bright sprite that lives for LIFETIME updates and fades as that lifetime runs
 * out. The constructor fixes size, color and lifetime, and m_5989_ recomputes alpha after each
 * superclass update. Provider applies sprites when a set is supplied.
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
 * 小亮光点。
 * <p>
 * 固定寿命，随寿命逐渐淡出，满亮度渲染。
 */
@OnlyIn(Dist.CLIENT)
public class LightSpotParticle extends TextureSheetParticle {
    /** 固定寿命（tick），~0.5s。 */
    private static final int LIFETIME = 10;

    protected LightSpotParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107225_ = LIFETIME;
        this.f_107226_ = 0F;                    // 不下坠
        this.f_172258_ = 1F;
        this.f_107219_ = false;
        this.f_107663_ = 0.16F + this.f_107223_.m_188501_() * 0.1F;
        this.f_107230_ = 1F;                    // 出现即满亮度，不渐显
        this.f_107227_ = 1F;
        this.f_107228_ = 1F;
        this.f_107229_ = 1F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // 寿命将尽时淡出
        int remaining = this.f_107225_ - this.f_107224_;
        // Alpha is the remaining share of f_107225_, with a floor of 0.05 so it does not reach
        // zero. Example: f_107225_ 10 and f_107224_ 4 give 6 / 10 = 0.6; at a count of 10 or more,
        // remaining is zero or negative and the floor holds alpha at 0.05.
        this.f_107230_ = Math.max(0.05F, remaining / (float) this.f_107225_);
    }

    @Override
    public int m_6355_(float partialTicks) {
        // 满亮度渲染
        return 0xF000F0;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public LightSpotParticle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                         double xd, double yd, double zd) {
            LightSpotParticle particle = new LightSpotParticle(level, x, y, z, xd, yd, zd);
            // Without a sprite set, the particle is returned without m_108335_ being called.
            if (this.sprites != null) {
                particle.m_108335_(this.sprites);
            }
            return particle;
        }
    }
}
