/*
 * Defines a TextureSheetParticle whose constructor fixes its starting fields and whose update
 * calls the parent update, then fades f_107230_ over the closing steps and nudges f_107215_ and
 * f_107217_ on a rotating angle. The nested Provider builds one particle per call and hands it the
 * sprite set when one was supplied. m_6355_ and m_7556_ return constants, so nothing about light
 * or render type varies per particle.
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
public class ExampleParticle extends TextureSheetParticle {

  protected ExampleParticle(ClientLevel level, double xCoord, double yCoord,
                             double zCoord, double xSpeed, double ySpeed,
                             double zSpeed) {
    super(level, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);

    // None of these nine fields depends on the speed arguments, which only reach the parent
    // constructor; f_107225_ = 35 is the value the fade window below counts back from.
    this.f_172258_ = 0.7f;
    this.f_107226_ = -0.4f;
    this.f_107219_ = true;
    this.f_107225_ = 35;
    this.f_107663_ = 0.3f;
    this.f_107227_ = 0.4f;
    this.f_107228_ = 0.9f;
    this.f_107229_ = 1.0f;
    this.f_107230_ = 0.95f;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public int m_6355_(float partialTick) {
    // This returns the same packed value 0xF000F0 whatever partialTick is.
    return 0xF000F0;
  }

  @Override
  public void m_5989_() {
    // The parent update runs first, so the fade and push below work on whatever state it leaves,
    // including f_107224_.
    super.m_5989_();

    // The fade runs from 0.95 over the last 10 of 35 steps. At f_107224_ = 30 it gives 0.95 * 0.5
    // = 0.475.
    if (this.f_107224_ >= this.f_107225_ - 10) {
      // The int difference is divided by 10.0f, so this is float division: at f_107224_ = 25 the
      // factor is 1.0 and f_107230_ stays 0.95, and at 35 it reaches 0.0. Below 25 the branch is
      // skipped and f_107230_ keeps its current value.
      this.f_107230_ = 0.95f
          * (1.0f - (this.f_107224_ - (this.f_107225_ - 10)) / 10.0f);
    }

    // Every third call pushes the x-z speed by 0.01. The angle grows 0.2 per step of f_107224_, so
    // successive pushes point 0.6 rad apart.
    if (this.f_107224_ % 3 == 0) {
      // At f_107224_ = 0 the angle is 0, so all 0.01 goes to f_107215_ and none to f_107217_; at 3
      // the angle is 0.6 and the push splits into about 0.0083 and 0.0056.
      double angle = this.f_107224_ * 0.2;
      this.f_107215_ += Math.cos(angle) * 0.01;
      this.f_107217_ += Math.sin(angle) * 0.01;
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
      ExampleParticle particle = new ExampleParticle(level, xCoord, yCoord,
          zCoord, xSpeed, ySpeed, zSpeed);
      // With a null sprite set the particle is still created and returned, only without the
      // m_108335_ call.
      if (this.sprites != null) {
        particle.m_108335_(this.sprites);
      }
      return particle;
    }
  }
}
