/*
 * Thrown projectile with a light gravity of 0.04 that, on its first impact with a block or an
 * entity other than its owner, runs a virus explosion at its position on the server and removes
 * itself. If the owner is living and has neon affinity, the impact also spawns an infected baby
 * zombie facing the projectile's yaw, along with a burst of neon particles. When the owner is a
 * mob with a live target, the zombie is given that target. A projectile that hits nothing is
 * removed after 200 server ticks.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.effect.NeonAffinityEffectHelper;
import com.norlatix.lwwwwmod.entity.NeonInfectedBabyZombieEntity;
import com.norlatix.lwwwwmod.events.VirusExplosionHelper;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VirusParticleEntity extends ThrowableProjectile implements GeoEntity {
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");
    /**
     * Measured against age, which counts server ticks only.
     */
    private static final int MAX_AGE = 200;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int age = 0;
    /**
     * Stops a second impact before removal from exploding again.
     */
    private boolean exploded = false;

    public VirusParticleEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public VirusParticleEntity(Level level, LivingEntity shooter) {
        super(EntityRegister.VIRUS_PARTICLE.get(), shooter, level);
    }

    /**
     * Nothing is synced beyond the inherited data.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly_controller", 0, state ->
                state.setAndContinue(FLY_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected float m_7139_() {
        return 0.04F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // With pre-increment the projectile is removed on its 201st server tick.
        if (++age > MAX_AGE) {
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // The owner is never hit.
        return super.m_5603_(target) && target != this.m_19749_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Impacts on the client are ignored, so the explosion and spawn happen once, on the
        // server.
        if (this.m_9236_().f_46443_) {
            return;
        }

        explodeAndSpawnSpreader();
        this.m_146870_();
    }

    private void explodeAndSpawnSpreader() {
        if (exploded) {
            return;
        }
        exploded = true;

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        // The owner may be null here.
        VirusExplosionHelper.explode(serverLevel, x, y, z, this, this.m_19749_());

        // Owners with neon affinity also spawn an infected baby zombie at the impact point
        if (this.m_19749_() instanceof LivingEntity livingOwner && NeonAffinityEffectHelper.hasAffinity(livingOwner)) {
            // Creation can return null, in which case no zombie or particles appear.
            NeonInfectedBabyZombieEntity spreader = EntityRegister.NEON_INFECTED_BABY_ZOMBIE.get().m_20615_(serverLevel);
            if (spreader != null) {
                // The projectile's yaw is copied into the body, head and previous-yaw fields so
                // the zombie faces that way from its first rendered frame.
                float yaw = this.m_146908_();
                spreader.m_7678_(x, y, z, yaw, 0.0F);
                spreader.m_146922_(yaw);
                spreader.m_5618_(yaw);
                spreader.m_5616_(yaw);
                spreader.f_19859_ = yaw;
                spreader.f_20884_ = yaw;
                spreader.f_20886_ = yaw;
                serverLevel.m_7967_(spreader);

                // 18 particles spread around the zombie's mid-height.
                serverLevel.m_8767_(
                        ParticleInit.NEON_VIRUS_PARTICLE.get(),
                        x,
                        y + spreader.m_20206_() * 0.5D,
                        z,
                        18,
                        0.40D,
                        0.50D,
                        0.40D,
                        0.03D
                );

                // Only a mob owner can pass on a target, and only one that is alive.
                if (this.m_19749_() instanceof Mob summoner) {
                    LivingEntity target = summoner.m_5448_();
                    if (target != null && target.m_6084_()) {
                        spreader.m_6710_(target);
                    }
                }
            }
        }
    }
}
