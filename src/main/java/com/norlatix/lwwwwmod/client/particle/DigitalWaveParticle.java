/*
 * A client-only particle pinned to its spawn point that wobbles on three independent sine waves
 * and swaps its sprite at random intervals. The constructor zeroes the caller's speeds, draws
 * amplitude, speed and phase once per axis, and stores the SpriteSet on the particle so m_5989_
 * can call m_108335_ with it again. Each tick, after the superclass step, the position is rebuilt
 * as origin plus damped wave offsets, the sprite timer counts down, and f_107230_ fades over the
 * last eight ticks. The Provider passes its set into the constructor, which applies it itself.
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
public class DigitalWaveParticle extends TextureSheetParticle {

  /**
   * Held by the particle itself so m_5989_ can call m_108335_ with it again whenever
   * textureChangeTimer runs out.
   */
  private final SpriteSet sprites;
  /**
   * Counts down once per tick and is reset to m_188503_(4) + 3 each time it reaches zero.
   */
  private int textureChangeTimer;
  /**
   * Per-axis wave parameters drawn once: amplitude 0.08 + 0.12 * draw, speed 0.15 + 0.2 * draw,
   * phase draw * 2π, so the three axes move out of step.
   */
  private final float waveAmplitudeX;
  private final float waveAmplitudeY;
  private final float waveAmplitudeZ;
  private final float waveSpeedX;
  private final float waveSpeedY;
  private final float waveSpeedZ;
  private final float wavePhaseX;
  private final float wavePhaseY;
  private final float wavePhaseZ;
  /**
   * Wave offsets are added to this fixed point each tick rather than accumulated, so the particle
   * cannot drift away from it.
   */
  private final double originX;
  private final double originY;
  private final double originZ;

  protected DigitalWaveParticle(ClientLevel level, double xCoord, double yCoord,
                                double zCoord, double xSpeed, double ySpeed,
                                double zSpeed, SpriteSet sprites) {
    super(level, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
    this.sprites = sprites;
    this.originX = xCoord;
    this.originY = yCoord;
    this.originZ = zCoord;

    this.f_107225_ = 10;
    this.f_107219_ = false;
    this.f_107226_ = 0.0f;
    this.f_172258_ = 1.0f;
    this.f_107663_ = 0.3f;
    this.f_107227_ = 1.0f;
    this.f_107228_ = 1.0f;
    this.f_107229_ = 1.0f;
    this.f_107230_ = 1.0f;

    // The caller's speeds are discarded after super; all motion comes from the wave offsets set in
    // m_5989_.
    this.f_107215_ = 0;
    this.f_107216_ = 0;
    this.f_107217_ = 0;

    this.textureChangeTimer = this.f_107223_.m_188503_(4) + 3;

    this.waveAmplitudeX = 0.08f + this.f_107223_.m_188501_() * 0.12f;
    this.waveAmplitudeY = 0.08f + this.f_107223_.m_188501_() * 0.12f;
    this.waveAmplitudeZ = 0.08f + this.f_107223_.m_188501_() * 0.12f;

    this.waveSpeedX = 0.15f + this.f_107223_.m_188501_() * 0.2f;
    this.waveSpeedY = 0.15f + this.f_107223_.m_188501_() * 0.2f;
    this.waveSpeedZ = 0.15f + this.f_107223_.m_188501_() * 0.2f;

    this.wavePhaseX = this.f_107223_.m_188501_() * 3.1415927f * 2.0f;
    this.wavePhaseY = this.f_107223_.m_188501_() * 3.1415927f * 2.0f;
    this.wavePhaseZ = this.f_107223_.m_188501_() * 3.1415927f * 2.0f;

    this.m_108335_(this.sprites);
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public void m_5989_() {
    super.m_5989_();

    // Checked after super.m_5989_ so that any change that call makes to f_107220_ stops the
    // position update for this tick.
    if (this.f_107220_) {
      return;
    }

    float ageRatio = (float) this.f_107224_ / (float) this.f_107225_;
    // The multiplier falls linearly to 0.3 at the end: with f_107225_ = 10, counter 5 gives 1 -
    // 0.5 * 0.7 = 0.65.
    float amplitudeMultiplier = 1.0f - ageRatio * 0.7f;

    // Each axis is sin(counter * speed + phase) scaled by its amplitude and the multiplier; speed
    // 0.2, phase 0 and counter 5 give sin(1.0) ≈ 0.84 of the scaled amplitude.
    float waveX = (float) Math.sin(this.f_107224_ * waveSpeedX + wavePhaseX) * waveAmplitudeX * amplitudeMultiplier;
    float waveY = (float) Math.sin(this.f_107224_ * waveSpeedY + wavePhaseY) * waveAmplitudeY * amplitudeMultiplier;
    float waveZ = (float) Math.sin(this.f_107224_ * waveSpeedZ + wavePhaseZ) * waveAmplitudeZ * amplitudeMultiplier;

    this.f_107212_ = originX + waveX;
    this.f_107213_ = originY + waveY;
    this.f_107214_ = originZ + waveZ;

    this.textureChangeTimer--;
    if (this.textureChangeTimer <= 0) {
      this.m_108335_(this.sprites);
      this.textureChangeTimer = this.f_107223_.m_188503_(4) + 3;
    }

    // With f_107225_ = 10 the eight-tick fade starts at counter 2: counter 6 gives 1 - 4/8 = 0.5.
    if (this.f_107224_ >= this.f_107225_ - 8) {
      this.f_107230_ = 1.0f * (1.0f - (this.f_107224_ - (this.f_107225_ - 8)) / 8.0f);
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
      DigitalWaveParticle particle = new DigitalWaveParticle(level, xCoord, yCoord,
          zCoord, xSpeed, ySpeed, zSpeed, this.sprites);
      return particle;
    }
  }
}
