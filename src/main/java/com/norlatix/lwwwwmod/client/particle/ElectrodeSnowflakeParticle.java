/*
 * A client-only particle that ignores the caller's speeds, rises slowly, and each tick gets a
 * small push in a random horizontal direction, so that a group spreads out evenly. m_5989_ changes
 * velocity before calling super.m_5989_, then applies the fade-out and clamps f_107230_. The value
 * fades in over the first 20 ticks, fades out over the last 20 before f_107225_, and is held
 * between 0 and 0.9 by the final checks. The Provider creates one particle per call and always
 * calls m_108335_ with its stored set.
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
public class ElectrodeSnowflakeParticle extends TextureSheetParticle {

  protected ElectrodeSnowflakeParticle(ClientLevel level, double xCoord, double yCoord,
                                       double zCoord, double xSpeed, double ySpeed,
                                       double zSpeed) {
    // 起始速度设为0，完全由扩散机制控制
    super(level, xCoord, yCoord, zCoord, 0, 0, 0);

    this.f_107226_ = 0.012f;
    this.f_172258_ = 0.98f;
    this.f_107219_ = true;
    this.f_107225_ = 80 + this.f_107223_.m_188503_(30);
    this.f_107663_ = 0.08f + this.f_107223_.m_188501_() * 0.06f;
    this.f_107227_ = 0.85f + this.f_107223_.m_188501_() * 0.15f;
    this.f_107228_ = 0.92f + this.f_107223_.m_188501_() * 0.08f;
    this.f_107229_ = 1.0f;
    this.f_107230_ = 0.0f; // 从完全透明开始

    // 水平速度为0，只给一个微弱的随机上升速度
    this.f_107215_ = 0;
    this.f_107217_ = 0;
    this.f_107216_ = 0.025 + this.f_107223_.m_188500_() * 0.015;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public void m_5989_() {
    // 淡入效果
    if (this.f_107224_ < 20) {
      // The fade-in runs before super.m_5989_: counter 10 gives 10/20 * 0.9 = 0.45.
      this.f_107230_ = (float) this.f_107224_ / 20.0f * 0.9f;
    }

    // 核心机制：均匀扩散
    double angle = this.f_107223_.m_188500_() * 2 * Math.PI; // 随机角度
    // Pushes add up over ticks, so the horizontal velocity wanders like a random walk until the
    // cap below limits it.
    double force = 0.004 + this.f_107223_.m_188500_() * 0.006; // 扩散力度

    // 计算新的方向分量
    this.f_107215_ += Math.cos(angle) * force;
    this.f_107217_ += Math.sin(angle) * force;

    // 限制最大水平速度
    double maxH = 0.025;
    // Rescaling keeps the direction and caps only the length: (0.03, 0.04) has length 0.05 and
    // becomes (0.015, 0.02).
    double speed = Math.sqrt(this.f_107215_ * this.f_107215_ + this.f_107217_ * this.f_107217_);
    if (speed > maxH) {
      this.f_107215_ = this.f_107215_ / speed * maxH;
      this.f_107217_ = this.f_107217_ / speed * maxH;
    }

    // 如果贴地，垂直速度归零，水平速度衰减
    if (this.f_107218_) {
      // While f_107218_ is set, vertical speed is zeroed and horizontal speed loses 5% per tick,
      // after the cap has been applied.
      this.f_107216_ = 0;
      this.f_107215_ *= 0.95;
      this.f_107217_ *= 0.95;
    }

    // 执行粒子的默认更新逻辑（包括重力、碰撞、移动）
    super.m_5989_();

    // 淡出效果
    if (this.f_107224_ >= this.f_107225_ - 20) {
      // With f_107225_ = 100, counter 90 gives 0.9 * (1 - 10/20) = 0.45.
      this.f_107230_ = 0.9f * (1.0f - (this.f_107224_ - (this.f_107225_ - 20)) / 20.0f);
    }

    // 边界检查
    if (this.f_107230_ < 0) {
      // The fade-out formula goes negative once the counter passes f_107225_, so these clamps keep
      // f_107230_ within 0 to 0.9 whichever ramp ran last.
      this.f_107230_ = 0;
    }
    if (this.f_107230_ > 0.9f) {
      this.f_107230_ = 0.9f;
    }
  }

  @OnlyIn(Dist.CLIENT)
  public static class Provider
      implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet sprites;

    public Provider(SpriteSet spriteSet) {
      this.sprites = spriteSet;
    }

    @Override
    public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                            double xCoord, double yCoord, double zCoord,
                            double xSpeed, double ySpeed,
                            double zSpeed) {
      ElectrodeSnowflakeParticle particle = new ElectrodeSnowflakeParticle(level, xCoord, yCoord,
          zCoord, xSpeed, ySpeed, zSpeed);
      particle.m_108335_(this.sprites);
      return particle;
    }
  }
}
