/*
 * Client-side glowing dot that drifts slowly downward. The tick is written out in full: it stores
 * the current position, counts f_107224_ up to f_107225_, applies weak gravity, moves through
 * m_6257_, applies drag and refreshes the sprite. It then reshapes size and alpha from the age
 * ratio and adds a tiny horizontal drift every tenth count. Brightness is a fixed packed value.
 * Provider hands its sprite set straight to the constructor.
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
 * 光点粒子效果
 */
@OnlyIn(Dist.CLIENT)
public class LightParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Kept so the per-tick scale curve is computed from the starting size instead of compounding
     * on the previous tick's value.
     */
    private final float initialScale;

    protected LightParticle(ClientLevel level, double x, double y, double z,
                           double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = spriteSet;
        this.f_107225_ = 60 + this.f_107223_.m_188503_(40); // 3-5秒的生命周期
        this.f_107226_ = 0.002F + this.f_107223_.m_188501_() * 0.001F; // 超轻微重力
        this.initialScale = 0.15F + this.f_107223_.m_188501_() * 0.3F; // 初始较大的尺寸
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 0.8F + this.f_107223_.m_188501_() * 0.15F; // 初始较高的透明度

        // 非常轻微的初始速度和下降趋势
        double spreadFactor = 0.008;
        this.f_107215_ = (this.f_107223_.m_188501_() - 0.5) * spreadFactor;
        // The vertical start speed is negative, so the dot sinks from the first tick.
        this.f_107216_ = -0.008F - this.f_107223_.m_188501_() * 0.004F; // 轻微下降
        this.f_107217_ = (this.f_107223_.m_188501_() - 0.5) * spreadFactor;

        // The sprite set is applied at once so the particle has a texture before its first tick.
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // f_107209_..f_107211_ receive the position from before this tick's move.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // 检查粒子是否过期
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 应用非常轻微的重力
        this.f_107216_ -= 0.04D * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // 应用非常轻微的阻力
        this.f_107215_ *= 0.99D;
        this.f_107216_ *= 0.99D;
        this.f_107217_ *= 0.99D;

        // 使用sprites进行帧动画
        this.m_108339_(this.sprites);

        // 计算粒子进度
        float ageRatio = (float)this.f_107224_ / (float)this.f_107225_;

        // 更平缓的大小变化
        if (ageRatio < 0.8f) {
            // 生命周期前期基本保持大小
            this.f_107663_ = this.initialScale * (1.0f - ageRatio * 0.4f);
        } else {
            // 生命周期后期快速收缩
            float shrinkRatio = (ageRatio - 0.8f) / 0.2f;
            // After 0.8 the scale falls linearly to zero. For example, ageRatio 0.9 gives
            // shrinkRatio 0.5, so scale = initialScale × 0.3.
            this.f_107663_ = this.initialScale * (0.6f - shrinkRatio * 0.6f);
        }

        // 平滑的透明度过渡
        if (ageRatio > 0.7f) {
            float fadeRatio = (ageRatio - 0.7f) / 0.3f;
            // The fade is quadratic from 0.95. For example, ageRatio 0.85 gives fadeRatio 0.5, so
            // alpha is 0.95 × 0.75 = 0.7125. Before 0.7, alpha keeps its constructor value.
            this.f_107230_ = 0.95f * (1.0f - fadeRatio * fadeRatio);
        }

        // The counter has already been incremented, so drift is added at counts 10, 20, 30 and so
        // on.
        if (this.f_107224_ % 10 == 0) { // 每10刻添加一次随机漂移
            this.f_107215_ += (this.f_107223_.m_188501_() - 0.5) * 0.001;
            this.f_107217_ += (this.f_107223_.m_188501_() - 0.5) * 0.001;
        }
    }

    /**
     * Returns one fixed packed light value, whatever the position or partialTick.
     */
    @Override
    public int m_6355_(float partialTick) {
        // 始终使用最大亮度，确保光芒在黑暗环境中也清晰可见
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
            // There is no null check here: the constructor passes this set to m_108339_
            // immediately.
            return new LightParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
