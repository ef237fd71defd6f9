/*
 * A client-only particle that takes a short random f_107225_ and size from the level's f_46441_
 * and adds small random offsets to the caller's velocity. Each m_5989_ runs the superclass step,
 * then sets f_107230_ to fall linearly with f_107224_ / f_107225_ and damps all three velocity
 * components by 2%. The Provider returns null instead of a particle when it has no sprite set.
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
public class GhostParticle extends TextureSheetParticle {
  protected GhostParticle(ClientLevel level, double x, double y, double z,
                          double xd, double yd, double zd) {
    super(level, x, y, z, xd, yd, zd);

    // Draws come from level.f_46441_: f_107225_ is 20 + m_188503_(10), and f_107663_ is 0.1 + 0.2
    // * draw.
    this.f_107225_ = 20 + level.f_46441_.m_188503_(10);
    this.f_107663_ = 0.1F + level.f_46441_.m_188501_() * 0.2F;


    // 给初始速度加上随机扰动
    this.f_107215_ += (level.f_46441_.m_188500_() - 0.5) * 0.02;
    // Offsets are added to the caller's speeds, not replacing them; vertical adds draw * 0.02, so
    // a draw of 0.5 adds 0.01.
    this.f_107216_ += level.f_46441_.m_188500_() * 0.02;
    this.f_107217_ += (level.f_46441_.m_188500_() - 0.5) * 0.02;
  }

  @Override
  public void m_5989_() {
    super.m_5989_();
    // Float division: f_107225_ = 25 and counter 10 give 1 - 0.4 = 0.6.
    this.f_107230_ = 1.0F - (float) this.f_107224_ / this.f_107225_;
    this.f_107215_ *= 0.98;
    this.f_107216_ *= 0.98;
    this.f_107217_ *= 0.98;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @OnlyIn(Dist.CLIENT)
  public static class Provider implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet sprites;

    public Provider(SpriteSet spriteSet) {
      this.sprites = spriteSet;
    }

    @Override
    public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                            double x, double y, double z,
                            double xd, double yd, double zd) {
      // Returns no particle at all rather than one without a sprite.
      if (this.sprites == null) {
        return null;
      }
      GhostParticle particle = new GhostParticle(level, x, y, z, xd, yd, zd);
      particle.m_108335_(this.sprites);
      return particle;
    }
  }
}
