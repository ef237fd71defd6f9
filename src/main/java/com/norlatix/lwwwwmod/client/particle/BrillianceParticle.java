/*
 * Draws a full-bright sprite that flies in a straight line at constant speed toward the target
 * carried by BrillianceParticleOptions. The constructor turns the start-to-target offset into a
 * per-update step sized so that life steps cover it. m_5989_ removes the particle once it is
 * within 0.2 blocks of the target or f_107224_ reaches life, and lowers alpha over the last
 * updates before that. Provider builds each instance from the options and applies sprites when a
 * set is supplied.
 */
package com.norlatix.lwwwwmod.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * “散光”粒子。
 * <p>
 * 沿直线向 {@link BrillianceParticleOptions} 携带的目标坐标匀速飞行；
 * 到达目标附近或寿命（20~24 tick）耗尽后消散，满亮度渲染。
 */
@OnlyIn(Dist.CLIENT)
public class BrillianceParticle extends TextureSheetParticle {
    /** 飞行目标坐标。 */
    private final Vec3 target;
    /** 固定寿命（tick），20~24 随机。 */
    private final int life;

    protected BrillianceParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 BrillianceParticleOptions data) {
        super(level, x, y, z, xd, yd, zd);
        this.target = data.target();
        // life is fixed once and copied into f_107225_, so the removal check and the fade in
        // m_5989_ measure against the same value.
        this.life = 20 + this.f_107223_.m_188503_(5);
        this.f_107225_ = this.life;
        this.f_107226_ = 0F;                    // 直飞无重力
        this.f_172258_ = 1F;                    // 速度不衰减，保持匀速
        this.f_107219_ = false;                 // 不碰撞
        this.f_107663_ = 0.2F + this.f_107223_.m_188501_() * 0.15F;
        this.f_107230_ = 1F;
        this.f_107227_ = 1F;
        this.f_107228_ = 1F;
        this.f_107229_ = 1F;

        // 沿起点→目标直线匀速飞行，life tick 恰好到达目标
        Vec3 delta = this.target.m_82492_(x, y, z);
        // When the start is on the target, the squared offset length is 1.0E-6 or less and the
        // velocities from the super constructor are kept. Example: an offset of (10, 0, 0) with
        // life 20 gives a step of 0.5 on x per update.
        if (delta.m_82556_() > 1.0E-6) {
            Vec3 step = delta.m_82490_(1.0 / this.life);
            this.f_107215_ = step.f_82479_;
            this.f_107216_ = step.f_82480_;
            this.f_107217_ = step.f_82481_;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // 到达目标附近或寿命耗尽即消散
        double dx = this.f_107212_ - this.target.f_82479_;
        double dy = this.f_107213_ - this.target.f_82480_;
        double dz = this.f_107214_ - this.target.f_82481_;
        // 0.04 is compared with the squared distance, so it is a radius of 0.2 blocks.
        if (this.f_107224_ >= this.life || dx * dx + dy * dy + dz * dz < 0.04) {
            this.m_107274_();
            return;
        }
        // 最后 5tick 淡出
        if (this.f_107224_ > this.life - 5) {
            // Example: with life 22, f_107224_ values 18 to 21 give alpha 0.8, 0.6, 0.4 and 0.2;
            // at 22 the removal check above returns first.
            this.f_107230_ = Math.max(0F, (this.life - this.f_107224_) / 5F);
        }
    }

    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0; // 满亮度
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BrillianceParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public BrillianceParticle m_6966_(BrillianceParticleOptions data, ClientLevel level, double x, double y, double z,
                                          double xd, double yd, double zd) {
            BrillianceParticle particle = new BrillianceParticle(level, x, y, z, xd, yd, zd, data);
            if (this.sprites != null) {
                particle.m_108335_(this.sprites);
            }
            return particle;
        }
    }
}
