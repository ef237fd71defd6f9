/*
 * Client-side particle for glass fragments. The constructor picks a random speed and a direction
 * spread over a sphere, adds a tenth of the spawn velocity, and sets white colour and a random
 * roll. Each tick it runs the parent update, adds a small random roll change, and fades alpha by
 * the ratio of f_107224_ to f_107225_. While f_107218_ is set, each tick also damps the motion.
 * Provider builds the particle and passes its sprite set to m_108335_ when the set is non-null.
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
 * 玻璃碎片粒子效果
 */
@OnlyIn(Dist.CLIENT)
public class GlassFragmentParticle extends TextureSheetParticle {

    protected GlassFragmentParticle(ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_172258_ = 0.99F;
        this.f_107226_ = 0.05F; // 添加重力让碎片下落
        this.f_107219_ = true;
        this.f_107225_ = 60 + this.f_107223_.m_188503_(30); // 3-4.5秒的生命周期

        // 设置碎片大小变化
        this.f_107663_ = 0.2F + this.f_107223_.m_188501_() * 0.2F;

        // 设置颜色为白色
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;

        // 设置随机速度方向（球形分布）
        double speed = 0.08 + this.f_107223_.m_188500_() * 0.12;
        // The two angles give spherical coordinates: azimuth turns around the vertical axis and
        // elevation is measured from straight up.
        float azimuth = this.f_107223_.m_188501_() * (float) Math.PI * 2.0f;
        float elevation = this.f_107223_.m_188501_() * (float) Math.PI;

        // The y axis is the polar axis, so before the xd, yd and zd terms are added the vector's
        // length equals speed. For example, elevation 0 gives (0, speed, 0), which is straight up.
        // Only a tenth of the spawn velocity is mixed in, so the random burst dominates.
        this.f_107215_ = Math.sin(azimuth) * Math.sin(elevation) * speed + xd * 0.1;
        this.f_107216_ = Math.cos(elevation) * speed + yd * 0.1;
        this.f_107217_ = Math.cos(azimuth) * Math.sin(elevation) * speed + zd * 0.1;

        // 随机旋转
        this.f_107231_ = this.f_107223_.m_188501_() * (float) Math.PI * 2.0f;
        // f_107204_ starts equal to f_107231_, so the first tick begins from a matching pair.
        this.f_107204_ = this.f_107231_;
        this.f_107230_ = 1.0F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // f_107204_ takes the roll from before this tick's change is added, keeping the pair one
        // step apart.
        this.f_107204_ = this.f_107231_;
        // 碎片更加明显的旋转
        this.f_107231_ += (this.f_107223_.m_188501_() - 0.5F) * 0.05F;

        // 添加淡出效果
        float progress = (float)this.f_107224_ / (float)this.f_107225_;
        // Alpha falls linearly with the ratio. For example, f_107224_ 30 of f_107225_ 60 gives
        // alpha 0.5.
        this.f_107230_ = 1.0F - progress;

        // 如果碰到地面，减少速度并更快地停止移动
        if (this.f_107218_) {
            this.f_107215_ *= 0.9;
            this.f_107217_ *= 0.9;
            // On f_107218_, the horizontal parts keep 90% per tick while the vertical part is
            // halved. The snap to zero below 0.005 stops it from shrinking forever without ever
            // reaching zero.
            this.f_107216_ *= 0.5;
            if (Math.abs(this.f_107216_) < 0.005) {
                this.f_107216_ = 0;
            }
        }
    }

    // 粒子提供者
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double dx, double dy, double dz) {
            GlassFragmentParticle particle = new GlassFragmentParticle(level, x, y, z, dx, dy, dz);
            // A null sprite set is skipped, so m_108335_ is never called with null here.
            if (this.sprites != null) {
                particle.m_108335_(this.sprites);
            }
            return particle;
        }
    }
}
