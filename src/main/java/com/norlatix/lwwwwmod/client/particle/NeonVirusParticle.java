/*
 * Draws a full-bright sprite that drifts from its spawn point, with no gravity or collision. Its
 * velocity on each axis is a fifth of the spawn velocity plus a small random term, and it is
 * damped each update. The superclass update does the movement, then m_5989_ sets alpha from the
 * share of f_107225_ elapsed. Provider applies sprites when a set is supplied.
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
 * 霓虹-Virus 的像素闪光粒子。
 * <p>
 * 继承部分初速度并加小幅随机抖动散开，无重力、无碰撞，随寿命线性淡出，满亮度渲染。
 */
@OnlyIn(Dist.CLIENT)
public class NeonVirusParticle extends TextureSheetParticle {
    protected NeonVirusParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        // 每 tick 速度衰减 5%
        this.f_172258_ = 0.95F;
        this.f_107226_ = 0F;     // 不下坠
        this.f_107219_ = false;  // 不碰撞
        this.f_107225_ = 12 + this.f_107223_.m_188503_(9);
        this.f_107663_ = 0.18F + this.f_107223_.m_188501_() * 0.14F;
        // 继承 20% 初速度，并加小幅随机抖动让粒子分散开
        this.f_107215_ = xd * 0.2 + (this.f_107223_.m_188500_() - 0.5) * 0.03;
        // Example: yd 0.5 keeps 0.5 × 0.2 = 0.1, then the jitter term adds (m_188500_() - 0.5) ×
        // 0.03 to it.
        this.f_107216_ = yd * 0.2 + (this.f_107223_.m_188500_() - 0.5) * 0.03;
        this.f_107217_ = zd * 0.2 + (this.f_107223_.m_188500_() - 0.5) * 0.03;
        this.f_107227_ = 1F;
        this.f_107228_ = 1F;
        this.f_107229_ = 1F;
        this.f_107230_ = 1F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // After the superclass update, alpha falls linearly with f_107224_. Example: f_107225_ 16
        // and f_107224_ 8 give 0.5. The max keeps alpha at zero rather than negative if the count
        // passes the lifetime.
        super.m_5989_();
        // 随粒子寿命线性淡出
        this.f_107230_ = Math.max(0F, 1F - (float) this.f_107224_ / this.f_107225_);
    }

    @Override
    public int m_6355_(float partialTicks) {
        // 满亮度
        return 0xF000F0;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public NeonVirusParticle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                         double xd, double yd, double zd) {
            NeonVirusParticle particle = new NeonVirusParticle(level, x, y, z, xd, yd, zd);
            if (this.sprites != null) {
                particle.m_108335_(this.sprites);
            }
            return particle;
        }
    }
}
