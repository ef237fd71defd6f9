/*
 * Client-side rune particle that rises and sways slightly. Its sprite is swapped through m_108335_
 * on a random countdown, and it fades over the second half of its life. Tick runs the parent
 * update first and stops early when f_107220_ is set; otherwise it adds riseSpeed and a tiny sway
 * to the position. Rendering draws the particle a second time, larger and fainter, as a glow, then
 * restores size and alpha.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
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
public class RuneParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private int textureChangeTimer;
    /**
     * A fixed per-particle amount added to f_107213_ each tick, apart from velocity, which stays
     * zero-gravity.
     */
    private final float riseSpeed;

    protected RuneParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.f_107225_ = 60 + f_107223_.m_188503_(40);
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.f_107663_ = 0.12F + f_107223_.m_188501_() * 0.06F;

        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.2F;
        this.f_107229_ = 1.0F;
        this.f_107230_ = 1.0F;

        this.riseSpeed = 0.015F + f_107223_.m_188501_() * 0.015F;
        this.textureChangeTimer = f_107223_.m_188503_(5) + 3; // 3-7 ticks between texture changes

        // Set initial sprite
        this.m_108335_(this.sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Once the parent update sets f_107220_, the manual rise, sprite swap and fade below are
        // skipped.
        if (this.f_107220_) return;

        // 上升运动和轻微的水平摆动
        this.f_107213_ += riseSpeed;
        // A fresh m_188503_(100) enters the phase each tick, so the sway jumps randomly rather
        // than following a smooth wave. Each axis moves at most 0.001 per tick.
        this.f_107212_ += Math.sin(f_107224_ * 0.05 + f_107223_.m_188503_(100)) * 0.001;
        this.f_107214_ += Math.cos(f_107224_ * 0.05 + f_107223_.m_188503_(100)) * 0.001;

        // Change texture periodically instead of every tick
        this.textureChangeTimer--;
        // Choosing a sprite only when the countdown reaches zero makes the texture flicker every
        // few ticks rather than every tick.
        if (this.textureChangeTimer <= 0) {
            this.m_108335_(this.sprites);
            this.textureChangeTimer = f_107223_.m_188503_(5) + 3; // Reset timer for next texture change
        }

        // Fade out in the last 50% of lifetime
        float ageRatio = (float)f_107224_ / (float)f_107225_;
        // For example, ageRatio 0.75 gives alpha 0.5, and 1.0 gives 0.
        if (ageRatio > 0.5f) {
            this.f_107230_ = 1.0f - (ageRatio - 0.5f) / 0.5f;
        }
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTicks) {
        // 渲染主粒子
        super.m_5744_(vertexConsumer, camera, partialTicks);

        // 只在粒子比较明显时渲染发光效果，避免过度绘制
        if (this.f_107230_ > 0.3f) {
            // 保存原始值
            float originalSize = this.f_107663_;
            float originalAlpha = this.f_107230_;

            // 渲染发光效果
            this.f_107663_ = originalSize * 2.5f;
            this.f_107230_ = originalAlpha * 0.15f;
            super.m_5744_(vertexConsumer, camera, partialTicks);

            // 恢复原始值
            this.f_107663_ = originalSize;
            this.f_107230_ = originalAlpha;
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // The sprite set goes to the constructor, which uses it for the first sprite.
            return new RuneParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
