/*
 * A client-only particle that fixes its starting fields in the constructor, picks a per-particle
 * flapSpeed, and returns a constant packed value from m_6355_ whatever partialTick is. Each
 * m_5989_ runs the superclass step, advances flapAngle by flapSpeed and fades f_107230_ from 0.9
 * to 0 over the last eight ticks before f_107225_. The nested Provider builds one particle per
 * call and attaches its sprite set only when that set is not null.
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
public class ButterflyParticle extends TextureSheetParticle {

  private float flapAngle = 0;
  /**
   * Chosen once per particle and added to flapAngle every tick, so each particle keeps its own
   * steady rate.
   */
  private final float flapSpeed;

  protected ButterflyParticle(ClientLevel level, double xCoord, double yCoord,
                              double zCoord, double xSpeed, double ySpeed,
                              double zSpeed) {
    super(level, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
    this.f_172258_ = 0.7f;
    this.f_107226_ = -0.3f;
    this.f_107219_ = true;
    this.f_107225_ = 30;
    this.f_107663_ = 0.25f;
    this.f_107230_ = 0.9f;

    // flapSpeed is 0.3 plus 0.2 times a draw from m_188501_; a draw of 0.5 gives 0.4.
    this.flapSpeed = 0.3f + this.f_107223_.m_188501_() * 0.2f;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public int m_6355_(float partialTick) {
    return 0xF000F0;
  }

  @Override
  public void m_5989_() {
    super.m_5989_();

    this.flapAngle += this.flapSpeed;

    // Eight-tick linear fade: with f_107225_ = 30, f_107224_ = 26 gives 0.9 * (1 - 4/8) = 0.45.
    if (this.f_107224_ >= this.f_107225_ - 8) {
      this.f_107230_ = 0.9f * (1.0f - (this.f_107224_ - (this.f_107225_ - 8)) / 8.0f);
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
      ButterflyParticle particle = new ButterflyParticle(level, xCoord, yCoord,
          zCoord, xSpeed, ySpeed, zSpeed);
      // Without a sprite set the particle is still returned, just without m_108335_ being called.
      if (this.sprites != null) {
        particle.m_108335_(this.sprites);
      }
      return particle;
    }
  }
}
