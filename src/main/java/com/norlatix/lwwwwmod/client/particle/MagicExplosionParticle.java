/*
 * Client-side magic explosion flash that stays in place for 12 ticks. The constructor fixes a
 * random scale and roll and applies the sprite set. Each tick stores the position, counts
 * f_107224_ toward f_107225_, and reapplies zero velocity, the sprite, full alpha, the fixed scale
 * and the stored roll. Brightness is a fixed packed value.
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
 * 魔法爆炸粒子效果
 */
@OnlyIn(Dist.CLIENT)
public class MagicExplosionParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float initialScale;
    private final float initialRoll;

    protected MagicExplosionParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteSet) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = spriteSet;
        // This lifetime is shorter than the 18 used by LightningExplosionParticle.
        this.f_107225_ = 12;
        this.f_107226_ = 0.0F; // 不受重力影响
        this.initialScale = 0.8F + this.f_107223_.m_188501_() * 0.8F;
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 1.0F; // 完全不透明
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;

        // 随机初始旋转角度
        this.initialRoll = (this.f_107223_.m_188501_() * 2.0f - 1.0f) * (float)Math.PI;
        // Both f_107231_ and f_107204_ get the roll. initialRoll is kept so each tick can
        // reapply it.
        this.f_107231_ = this.initialRoll;
        this.f_107204_ = this.initialRoll;

        // 使用sprites设置初始贴图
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

        // 粒子消失计时
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 保持静止，不应用任何速度和重力
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;

        // 使用sprites进行帧动画
        this.m_108339_(this.sprites);

        // 保持恒定的缩放和透明度，没有动态变化
        this.f_107663_ = this.initialScale;
        this.f_107230_ = 1.0F; // 保持完全不透明

        // 保持恒定的旋转角度，不增加旋转
        this.f_107231_ = this.initialRoll;
    }

    @Override
    public int m_6355_(float partialTick) {
        // 设置更高的亮度使魔法爆炸更加明显
        return 0xF000F0; // 最大亮度
    }

    // 定义粒子提供者
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // The sprite set goes straight to the constructor, with no null check.
            return new MagicExplosionParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
