/*
 * A client-only textured particle whose values are drawn at random in the constructor and then
 * advanced once per m_5989_ call. m_5989_ counts f_107224_ up to f_107225_, shifts f_107216_ by
 * f_107226_, moves, damps the three velocity fields, and reduces f_107230_ over the last 40% of
 * that span. The nested Provider builds each particle with one shared SpriteSet.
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

@OnlyIn(Dist.CLIENT)
public class WaterVaporParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    /**
     * Fixed at creation and written back to f_107663_ every tick, so the scale never changes after
     * the constructor.
     */
    private final float initialScale;

    protected WaterVaporParticle(ClientLevel level, double x, double y, double z,
                                 double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);

        this.sprites = spriteSet;

        // With m_188503_(31) returning 15, f_107225_ is 55, the count at which m_5989_ stops at
        // its first check.
        this.f_107225_ = 40 + this.f_107223_.m_188503_(31);

        this.f_107226_ = -0.003F - this.f_107223_.m_188501_() * 0.002F;

        this.initialScale = 0.12F + this.f_107223_.m_188501_() * 0.16F;
        this.f_107663_ = initialScale;

        this.f_107230_ = 0.6F + this.f_107223_.m_188501_() * 0.3F;

        this.f_107215_ = (this.f_107223_.m_188501_() - 0.5) * 0.005;

        this.f_107216_ = -0.006F - this.f_107223_.m_188501_() * 0.004F;

        this.f_107217_ = (this.f_107223_.m_188501_() - 0.5) * 0.005;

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

        // The post-increment compares the old count, so with f_107225_ at 55 the call that reads
        // 55 ends here without moving.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // f_107226_ is negative, so this raises f_107216_; with f_107226_ at -0.004 it grows by
        // 0.00016 per tick.
        this.f_107216_ -= 0.04 * this.f_107226_;

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.99;
        this.f_107216_ *= 0.99;
        this.f_107217_ *= 0.99;

        this.m_108339_(this.sprites);

        float ageRatio = (float) this.f_107224_ / this.f_107225_;

        this.f_107663_ = this.initialScale;

        // Only the last 40% of the span changes f_107230_: with f_107225_ 50 and count 40,
        // fadeRatio is 0.5, and a draw of 0.5 gives 0.75 × 0.5 = 0.375; a fresh draw each tick
        // makes the value vary from tick to tick.
        if (ageRatio > 0.6F) {
            float fadeRatio = (ageRatio - 0.6F) / 0.4F;
            this.f_107230_ = (0.6F + this.f_107223_.m_188501_() * 0.3F) * (1.0F - fadeRatio);
        }

        // Every tenth tick adds a small nudge, centred on zero, to f_107215_ and f_107217_.
        if (this.f_107224_ % 10 == 0) {
            this.f_107215_ += (this.f_107223_.m_188501_() - 0.5) * 0.001;
            this.f_107217_ += (this.f_107223_.m_188501_() - 0.5) * 0.001;
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // Returns the same packed value whatever partialTick is.
        return 0xF000F0;
    }


    /**
     * Gives every new particle the SpriteSet this provider was built with.
     */
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new WaterVaporParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
