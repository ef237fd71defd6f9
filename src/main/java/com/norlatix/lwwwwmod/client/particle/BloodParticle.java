/*
 * A client-only textured particle whose constructor fixes its starting fields and adds a small
 * random offset to the incoming velocity. Each call to m_5989_ runs the superclass step first,
 * then shrinks f_107663_ and ramps f_107230_ down over the last ten ticks before f_107225_. The
 * nested Provider keeps the SpriteSet it was built with and creates one particle per call,
 * attaching that set when it is not null.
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
 * 血液粒子
 */
@OnlyIn(Dist.CLIENT)
public class BloodParticle extends TextureSheetParticle {

  protected BloodParticle(ClientLevel level, double xCoord, double yCoord,
                          double zCoord, double xSpeed, double ySpeed,
                          double zSpeed) {

    super(level, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
    this.f_172258_ = 0.8f;
    this.f_107226_ = 0.5f;
    this.f_107219_ = true;
    this.f_107225_ = 40;
    this.f_107663_ = 0.2f;
    this.f_107227_ = 0.7f;
    this.f_107228_ = 0.1f;
    this.f_107229_ = 0.1f;
    this.f_107230_ = 0.8f;

    // Each axis keeps the caller's speed plus a random offset; with a draw r from m_188500_, x
    // gets (r - 0.5) * 0.1 (r = 0.8 adds 0.03) while y gets r * 0.1, so the vertical offset is
    // never negative for r at or above zero.
    this.f_107215_ = xSpeed + (this.f_107223_.m_188500_() - 0.5D) * 0.1D;
    this.f_107216_ = ySpeed + this.f_107223_.m_188500_() * 0.1D;
    this.f_107217_ = zSpeed + (this.f_107223_.m_188500_() - 0.5D) * 0.1D;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public void m_5989_() {
    super.m_5989_();
    // Shrinks f_107663_ by 2% per tick, so 0.2 becomes about 0.2 * 0.98^20 ≈ 0.134 after 20 ticks.
    this.f_107663_ *= 0.98f;
    // Linear ramp over the last ten ticks: with f_107225_ = 40, f_107224_ = 35 gives 0.8 * (1 -
    // 5/10) = 0.4, and 40 gives 0.
    if (this.f_107224_ >= this.f_107225_ - 10) {
      this.f_107230_ = 0.8f
          * (1.0f - (this.f_107224_ - (this.f_107225_ - 10)) / 10.0f);
    }
    // While f_107218_ is set, both horizontal components lose 20% per tick and the vertical one is
    // left to the superclass.
    if (this.f_107218_) {
      this.f_107215_ *= 0.8D;
      this.f_107217_ *= 0.8D;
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
      BloodParticle particle = new BloodParticle(level, xCoord, yCoord,
          zCoord, xSpeed, ySpeed, zSpeed);
      // A null sprite set is tolerated; the particle is then returned without m_108335_ being
      // called.
      if (this.sprites != null) {
        particle.m_108335_(this.sprites);
      }
      return particle;
    }
  }
}
