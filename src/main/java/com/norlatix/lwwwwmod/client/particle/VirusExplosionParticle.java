/*
 * A client-only textured particle that does not move, shows sprites from the SpriteSet it is
 * given, and removes itself after a short fixed count of m_5989_ calls, with f_107230_ dropping to
 * zero over the last two. The nested Provider keeps one SpriteSet and builds a new particle for
 * each spawn call. The particle keeps that same set so every m_5989_ call can pass it to m_108339_
 * again.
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

@OnlyIn(Dist.CLIENT)
public class VirusExplosionParticle extends TextureSheetParticle {
    /**
     * Stored so m_5989_ can pass the same SpriteSet to m_108339_ on every call, not only at
     * construction.
     */
    private final SpriteSet sprites;

    protected VirusExplosionParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // This is the limit that m_5989_ checks for both removal and the fade window. Set to 8, it
        // makes the ninth m_5989_ call remove the particle.
        this.f_107225_ = 8;
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107663_ = 1.5F;
        this.f_107230_ = 1.0F;
        // The xd, yd and zd that were handed to super are overwritten with zero here. m_5989_
        // zeroes these fields again on every call.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107231_ = 0.0F;
        this.f_107204_ = 0.0F;
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // These copies are made before the removal check, so the three fields are updated even on
        // the call that removes the particle.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The comparison uses the old value, before the increment. With a limit of 8, the counter
        // reaches 1 through 8 on the calls that survive, and the next call sees 8 and removes the
        // particle.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107231_ = 0.0F;
        this.f_107204_ = 0.0F;
        this.m_108339_(this.sprites);

        // Fade out over the last few ticks of the lifetime
        int fadeTicks = 2;
        // With a limit of 8 and fadeTicks of 2, this branch runs at counter 7, giving (8 - 7) / 2
        // = 0.5, and at counter 8, giving 0. Math.max keeps the result from going below zero.
        if (this.f_107224_ > this.f_107225_ - fadeTicks) {
            this.f_107230_ = Math.max(0.0F, (float) (this.f_107225_ - this.f_107224_) / (float) fadeTicks);
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // The same packed constant is returned whatever partialTick is.
        return 15728880;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public VirusExplosionParticle m_6966_(SimpleParticleType type,
                                              ClientLevel level,
                                              double x,
                                              double y,
                                              double z,
                                              double xd,
                                              double yd,
                                              double zd) {
            // The constructor discards the xd, yd and zd passed along here by zeroing its motion
            // fields.
            return new VirusExplosionParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
