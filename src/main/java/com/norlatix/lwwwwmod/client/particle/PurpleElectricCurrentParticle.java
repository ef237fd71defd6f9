/*
 * Defines a TextureSheetParticle that keeps its sprite set and, on each update after the parent's,
 * reapplies the sprite set, adds a small random jitter to all three speed fields and lowers
 * f_107230_ in step with f_107224_ over f_107225_. The constructor seeds those fields, and the
 * nested Provider hands its sprite set to every particle it builds.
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
 * 紫色电流粒子：短暂存在，按年龄切换贴图，带随机抖动并逐渐淡出
 */
@OnlyIn(Dist.CLIENT)
public class PurpleElectricCurrentParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected PurpleElectricCurrentParticle(ClientLevel level, double x, double y, double z,
                                            double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = spriteSet;
        // The speed arguments are written again into f_107215_ to f_107217_ after the parent
        // constructor, f_107663_ is multiplied by 1.5 rather than replaced, and f_107225_ differs
        // per particle because f_107223_.m_188503_(6) is added to 8.
        this.f_172258_ = 0.8F;
        this.f_107226_ = 0.0F;
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107225_ = 8 + this.f_107223_.m_188503_(6);
        this.f_107663_ *= 1.5F;
        this.m_107253_(0.75F, 0.35F, 1.0F);
        this.f_107230_ = 1.0F;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once f_107220_ is true after the parent update, the method stops here, so no sprite,
        // jitter or fade step runs.
        if (this.f_107220_) {
            return;
        }
        // m_108339_ is called again on every update, not only in the constructor, using the stored
        // sprite set. In the jitter below each draw from f_107223_.m_188500_() has 0.5 subtracted
        // and is scaled by 0.04, so a draw of 0.75 adds 0.01; each axis takes its own draw.
        this.m_108339_(this.sprites);
        // 电流抖动
        this.f_107215_ += (this.f_107223_.m_188500_() - 0.5D) * 0.04D;
        this.f_107216_ += (this.f_107223_.m_188500_() - 0.5D) * 0.04D;
        this.f_107217_ += (this.f_107223_.m_188500_() - 0.5D) * 0.04D;
        // Both operands are cast to float first: with f_107224_ = 4 and f_107225_ = 10 this gives
        // 0.6, where int division would give 0 and leave f_107230_ at 1.0 until the end.
        this.f_107230_ = 1.0F - (float) this.f_107224_ / (float) this.f_107225_;
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double dx, double dy, double dz) {
            // Each call passes the provider's sprite set straight to the constructor, which
            // applies it at once and keeps it for later updates.
            return new PurpleElectricCurrentParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
