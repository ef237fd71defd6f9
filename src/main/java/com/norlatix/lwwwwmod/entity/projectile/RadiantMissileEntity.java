/*
 * Homing missile that advances itself each tick after running only the base entity tick, rather
 * than the inherited projectile movement. Each tick it turns its velocity toward a living target
 * by at most 8 degrees while keeping a constant speed of 0.6. On the server it then sweeps the
 * segment it is about to cover for the nearest living entity. A landed hit deals damage that
 * shrinks with flight time, knocks the target back, spawns a starlight burst and removes the
 * missile. The server keeps the target reference, and clients steer from the target's entity id
 * synced in DATA_HOMING_TARGET. After 60 ticks the missile bursts and disappears, and
 * getRenderAlpha fades it over the same span.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RadiantMissileEntity extends Projectile implements GeoEntity {
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fiy");

    private static final double SPEED = 0.6D;
    /**
     * This is the largest change of heading per tick, which turnTowards applies in radians.
     */
    private static final double MAX_TURN_DEGREES = 8.0D;

    /**
     * Combined with the two values below, damage falls by 2 every 3 ticks of flight.
     */
    private static final float BASE_DAMAGE = 50.0F;
    private static final float DAMAGE_LOSS = 2.0F;
    private static final int DAMAGE_LOSS_INTERVAL = 3;

    private static final double KNOCKBACK = 0.3D;
    private static final int LIFETIME = 60;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Holds the target's entity id for clients, with -1 meaning no target.
     */
    private static final EntityDataAccessor<Integer> DATA_HOMING_TARGET =
            SynchedEntityData.m_135353_(RadiantMissileEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by create on the server. It is neither synced directly nor saved.
     */
    private LivingEntity homingTarget;

    public RadiantMissileEntity(EntityType<? extends RadiantMissileEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HOMING_TARGET, -1);
    }

    /**
     * Returns null if the entity type cannot create an instance. The missile starts at the centre
     * of the owner's bounding box and homes only on a target that is alive. Without one it aims at
     * fallbackTarget, and if that point is almost the start point it uses the owner's look
     * direction. The missile is launched at speed 0.6 with no spread but is not added to the level
     * here.
     */
    public static RadiantMissileEntity create(ServerLevel level, LivingEntity owner, LivingEntity target, Vec3 fallbackTarget) {
        RadiantMissileEntity missile = EntityRegister.RADIANT_MISSILE.get().m_20615_(level);
        if (missile == null) {
            return null;
        }

        Vec3 start = owner.m_20191_().m_82399_();
        missile.m_5602_(owner);
        missile.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        missile.homingTarget = target != null && target.m_6084_() ? target : null;
        missile.f_19804_.m_135381_(DATA_HOMING_TARGET, missile.homingTarget != null ? missile.homingTarget.m_19879_() : -1);

        Vec3 aim = missile.homingTarget != null ? missile.homingTarget.m_20191_().m_82399_() : fallbackTarget;
        Vec3 direction = aim.m_82546_(start);
        if (direction.m_82556_() < 1.0E-4D) {
            direction = owner.m_20154_();
        }

        missile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, (float) SPEED, 0.0F);
        return missile;
    }

    @Override
    public void m_8119_() {
        // Only the base entity tick runs, so all motion and hit checks happen below.
        this.m_6075_();

        // Removal and the burst happen on the server, while the client only stops updating.
        if (this.f_19797_ > LIFETIME) {
            if (!this.m_9236_().m_5776_()) {
                spawnStarlightExplosion(this.m_20182_());
                this.m_146870_();
            }
            return;
        }

        Vec3 motion = this.m_20184_();
        // A missile with near-zero motion neither steers, moves nor checks for hits.
        if (motion.m_82556_() < 1.0E-6D) {
            return;
        }

        LivingEntity target = this.resolveHomingTarget();
        if (target != null && target.m_6084_()) {
            Vec3 desired = target.m_20191_().m_82399_().m_82546_(this.m_20182_());
            if (desired.m_82556_() > 1.0E-6D) {
                // Normalized inputs let turnTowards compare angles through a dot product.
                Vec3 direction = turnTowards(motion.m_82541_(), desired.m_82541_(), Math.toRadians(MAX_TURN_DEGREES));
                motion = direction.m_82490_(SPEED);
                this.m_20256_(motion);
            }
        } else {
            // With no live target the heading is kept and only the speed is reset to SPEED.
            motion = motion.m_82541_().m_82490_(SPEED);
            this.m_20256_(motion);
        }

        this.updateRotation(motion);

        // The server moves the missile only if no hit lands. If hitTarget returns false, for
        // example when damage has decayed to 0, the missile passes through. Clients just apply the
        // motion and never check for hits.
        if (!this.m_9236_().m_5776_()) {
            Vec3 start = this.m_20182_();
            Vec3 end = start.m_82549_(motion);
            LivingEntity hit = this.findFirstHit(start, end);
            if (hit != null && this.hitTarget(hit)) {
                return;
            }
            this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
        } else {
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        }
    }

    // The client only knows the target through the synced entity id
    private LivingEntity resolveHomingTarget() {
        // The server uses the reference set by create.
        if (!this.m_9236_().m_5776_()) {
            return this.homingTarget;
        }

        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_HOMING_TARGET));
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    private void updateRotation(Vec3 motion) {
        // Yaw is atan2(x, z) and pitch is atan2(y, horizontal). Motion (1,0,0) gives yaw 90.
        double horizontal = motion.m_165924_();
        this.m_146922_((float)(Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0D / Math.PI)));
        this.m_146926_((float)(Mth.m_14136_(motion.f_82480_, horizontal) * (180.0D / Math.PI)));
    }

    // Rotates the current direction toward the desired one by at most maxRadians
    private static Vec3 turnTowards(Vec3 current, Vec3 desired, double maxRadians) {
        // The dot product is clamped so that rounding just past ±1 cannot make acos return NaN.
        double dot = Mth.m_14008_(current.m_82526_(desired), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        // Within the limit the missile snaps straight to the desired heading.
        if (angle <= maxRadians) {
            return desired;
        }

        // A cross product of near-zero length means the two vectors are parallel or opposite, so
        // an axis is built from a reference vector that is not parallel to current.
        Vec3 axis = current.m_82537_(desired);
        if (axis.m_82556_() < 1.0E-8D) {
            Vec3 reference = Math.abs(current.f_82480_) > 0.99D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
            axis = current.m_82537_(reference);
        }
        if (axis.m_82556_() < 1.0E-8D) {
            return desired;
        }

        axis = axis.m_82541_();
        double cos = Math.cos(maxRadians);
        double sin = Math.sin(maxRadians);
        // Because the axis is perpendicular to current, this rotates current by exactly
        // maxRadians. For current (1,0,0) and desired (0,0,1), the axis is (0,-1,0) and the result
        // is (cos 8°, 0, sin 8°).
        return current.m_82490_(cos).m_82549_(axis.m_82537_(current).m_82490_(sin)).m_82541_();
    }

    private LivingEntity findFirstHit(Vec3 start, Vec3 end) {
        // The search box is the missile's box stretched along this tick's motion, plus 1 block on
        // every side.
        AABB search = this.m_20191_()
                .m_82369_(end.m_82546_(start))
                .m_82400_(1.0D);

        List<Entity> entities = this.m_9236_().m_6249_(this, search, this::canHit);
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Entity entity : entities) {
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }

            // Each candidate's box is inflated by 0.25 and clipped against the segment. The
            // closest entry point by squared distance wins.
            Optional<Vec3> clip = entity.m_20191_().m_82400_(0.25D).m_82371_(start, end);
            if (clip.isEmpty()) {
                continue;
            }

            double distance = start.m_82557_(clip.get());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = living;
            }
        }

        return closest;
    }

    private boolean canHit(Entity entity) {
        // Excludes the missile itself, its owner, dead entities, spectators and other missiles.
        return entity != this
                && entity != this.m_19749_()
                && entity.m_6084_()
                && !entity.m_5833_()
                && !(entity instanceof RadiantMissileEntity);
    }

    private boolean hitTarget(LivingEntity target) {
        float damage = this.getCurrentDamage();
        // Once damage has decayed to 0, hits are refused and the missile keeps flying.
        if (damage <= 0.0F) {
            return false;
        }

        // The missile is the direct source, and the attacker is the owner or, when there is none,
        // the missile itself.
        boolean hurt = target.m_6469_(this.m_269291_().m_269104_(this, this.m_19749_() != null ? this.m_19749_() : this), damage);
        if (!hurt) {
            return false;
        }

        // Knockback uses only the horizontal part of the target-to-missile direction, which the
        // knockback call inverts so the target is pushed away from the missile.
        Vec3 direction = this.m_20182_().m_82546_(target.m_20182_());
        if (direction.m_82556_() > 1.0E-6D) {
            direction = direction.m_82541_();
            target.m_147240_(KNOCKBACK, direction.f_82479_, direction.f_82481_);
        }

        // The burst is placed at the target's centre, not at the missile's position.
        spawnStarlightExplosion(target.m_20191_().m_82399_());
        this.m_146870_();
        return true;
    }

    // Damage drops by a fixed amount every few ticks of flight
    private float getCurrentDamage() {
        // Integer division steps the loss. At tick 30 it is 10 steps, giving 50 − 20 = 30 damage,
        // and at tick 60 it gives 10.
        int lossSteps = this.f_19797_ / DAMAGE_LOSS_INTERVAL;
        return Math.max(0.0F, BASE_DAMAGE - lossSteps * DAMAGE_LOSS);
    }

    private void spawnStarlightExplosion(Vec3 center) {
        // Calls on the client do nothing.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Sends a single particle with no spread.
        level.m_8767_(
                ParticleInit.STARLIGHT_EXPLOSION_PARTICLE.get(),
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // The missile renders up to 128 blocks away.
        return distanceSqr < 128.0D * 128.0D;
    }

    public float getRenderAlpha(float partialTick) {
        // Alpha falls linearly from 1 to 0.1 over the lifetime. At tick 30, progress is 0.5 and
        // alpha is 0.55.
        float progress = Math.min(1.0F, (this.f_19797_ + partialTick) / LIFETIME);
        return 1.0F - 0.9F * progress;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(FLY_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
