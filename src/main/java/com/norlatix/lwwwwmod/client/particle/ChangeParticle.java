/*
 * A client-only particle that first drifts outward from its spawn point and then orbits that point
 * on a shrinking circle. The constructor records the origin, picks an orbit radius and gives a
 * fixed-magnitude horizontal velocity in a random direction plus a small upward one. m_5989_
 * replaces the superclass step entirely: it copies the position fields, advances the counter and
 * removes itself, moves freely through m_6257_ until the 30% mark, then sets the position directly
 * on the orbit. The returning flag is the only state that changes mode, and it is set once and
 * never cleared.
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
public class ChangeParticle extends TextureSheetParticle {

  /**
   * Fixed spawn point; the orbit in m_5989_ is always computed around it.
   */
  private final double originX, originY, originZ;
  private double angle;
  private final double radius;
  private boolean returning;

  protected ChangeParticle(ClientLevel level, double xCoord, double yCoord,
                           double zCoord, double xSpeed, double ySpeed,
                           double zSpeed) {
    super(level, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);

    this.originX = xCoord;
    this.originY = yCoord;
    this.originZ = zCoord;
    this.angle = 0;
    // radius is 0.5 plus one draw from m_188500_, so a draw of 0.3 gives 0.8.
    this.radius = 0.5 + this.f_107223_.m_188500_() * 1.0;
    this.returning = false;

    this.f_172258_ = 0.9f;
    this.f_107226_ = 0.0f;
    this.f_107219_ = false;
    this.f_107225_ = 60;
    this.f_107663_ = 0.15f;
    this.f_107227_ = 1.0f;
    this.f_107228_ = 1.0f;
    this.f_107229_ = 1.0f;
    this.f_107230_ = 1.0f;

    double initialSpeed = 0.05 + this.f_107223_.m_188500_() * 0.05;
    double randomX = (this.f_107223_.m_188500_() - 0.5) * 2.0;
    double randomZ = (this.f_107223_.m_188500_() - 0.5) * 2.0;
    // Normalising gives every direction the same horizontal speed initialSpeed, e.g. (1.2, 0.5)
    // has length 1.3 and becomes (0.923, 0.385); the length check skips division when both draws
    // land exactly on 0.5.
    double length = Math.sqrt(randomX * randomX + randomZ * randomZ);
    if (length > 0) {
      randomX /= length;
      randomZ /= length;
    }

    this.f_107215_ = randomX * initialSpeed;
    this.f_107216_ = 0.02 + this.f_107223_.m_188500_() * 0.03;
    this.f_107217_ = randomZ * initialSpeed;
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
    // This override never calls super.m_5989_, so the copy of f_107212_..f_107214_ into
    // f_107209_..f_107211_, the counter and the removal all happen here before anything moves.
    this.f_107209_ = this.f_107212_;
    this.f_107210_ = this.f_107213_;
    this.f_107211_ = this.f_107214_;

    // Post-increment compares the old value: with f_107225_ = 60 the body runs with the counter at
    // 1 through 60, and m_107274_ is called on the next tick, when it reads 60.
    if (this.f_107224_++ >= this.f_107225_) {
      this.m_107274_();
      return;
    }

    float lifeProgress = (float)this.f_107224_ / (float)this.f_107225_;

    // 先向外扩散，随后绕原点旋转并收缩
    if (lifeProgress < 0.3f) {
      this.f_107215_ *= 0.95;
      this.f_107217_ *= 0.95;
      this.f_107216_ *= 0.98;
    } else if (lifeProgress < 0.7f) {
      if (!returning) {
        returning = true;
        // The orbit angle starts from the particle's current bearing around the origin, so the
        // circular motion continues from where the outward drift left it.
        this.angle = Math.atan2(this.f_107214_ - originZ, this.f_107212_ - originX);
      }
    }

    if (returning) {
      this.angle += 0.1;
      // progress maps lifeProgress 0.3 to 0 and 1.0 to 1, and the radius shrinks to 20% by the
      // end; radius 1.0 at lifeProgress 0.65 gives progress 0.5 and currentRadius 0.6.
      double progress = (lifeProgress - 0.3f) / 0.7f;
      double currentRadius = this.radius * (1.0 - progress * 0.8);

      // Position is assigned directly rather than through m_6257_, so in this phase the velocity
      // fields no longer move the particle and are only damped.
      this.f_107212_ = originX + Math.cos(this.angle) * currentRadius;
      this.f_107214_ = originZ + Math.sin(this.angle) * currentRadius;
      this.f_107213_ = originY + Math.sin(this.angle * 0.5) * 0.2 * currentRadius;

      this.f_107215_ *= 0.8;
      this.f_107217_ *= 0.8;
      this.f_107216_ *= 0.8;
    } else {
      // Before the switch the particle moves by its velocity through m_6257_, with 0.002 taken off
      // the vertical component each tick.
      this.f_107216_ -= 0.002;
      this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
    }

    this.f_107227_ = 1.0f;
    this.f_107228_ = 1.0f;
    this.f_107229_ = 1.0f;

    // Fifteen-tick fade: with f_107225_ = 60, counter 50 gives 1 - 5/15 ≈ 0.67.
    if (this.f_107224_ >= this.f_107225_ - 15) {
      this.f_107230_ = 1.0f - (this.f_107224_ - (this.f_107225_ - 15)) / 15.0f;
    }

    // Overrides the constructor's 0.15 from the first tick on, going from 0.12 toward 0.12 * 0.3 =
    // 0.036 at lifeProgress 1.
    this.f_107663_ = 0.12f * (1.0f - lifeProgress * 0.7f);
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
                            double xSpeed, double ySpeed, double zSpeed) {
      ChangeParticle particle = new ChangeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
      if (this.sprites != null) {
        particle.m_108335_(this.sprites);
      }
      return particle;
    }
  }
}
