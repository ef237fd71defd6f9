/*
 * Defines a stationary TextureSheetParticle that runs its own update instead of the parent's: it
 * copies the f_107212_ group into the f_107209_ group, counts f_107224_ up to a fixed f_107225_ of
 * 20, then calls m_107274_. Before that point each update reapplies the sprite set, grows
 * f_107663_ from initialScale and lowers f_107230_, both linear in the same progress value. The
 * nested Provider passes its sprite set to every particle.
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
 * 雷霆冲击波粒子：原地不动，按年龄切换贴图，逐渐放大并淡出
 */
@OnlyIn(Dist.CLIENT)
public class ThunderShockwaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float initialScale;

    protected ThunderShockwaveParticle(ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = spriteSet;
        // f_107215_ to f_107217_ are zeroed after the parent constructor, so the dx, dy and dz a
        // caller gives the provider have no effect.
        this.f_107225_ = 20;
        this.f_107226_ = 0.0F; // 不受重力影响
        // initialScale is a final field because each update computes f_107663_ from it rather than
        // from the value left by the previous update.
        this.initialScale = 2.0F;
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 1.0F;
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // super.m_5989_() is not called; this method copies f_107212_ to f_107214_ into f_107209_
        // to f_107211_ itself and does its own counting on f_107224_.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The test reads f_107224_ before the increment: at 19 with f_107225_ = 20 it fails, the
        // count becomes 20 and that update uses progress 1.0; the next call sees 20 and calls
        // m_107274_.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 冲击波向外扩散：尺寸线性增大到 3 倍，透明度线性降为 0
        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        this.m_108339_(this.sprites);
        // At f_107224_ = 10 progress is 0.5, so f_107663_ = 2.0 × 2.0 = 4.0 and f_107230_ = 0.5;
        // at 20 they reach 6.0 and 0.0.
        this.f_107663_ = this.initialScale * (1.0F + progress * 2.0F);
        this.f_107230_ = 1.0F - progress;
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
            return new ThunderShockwaveParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
