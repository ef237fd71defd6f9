/*
 * Runs a GeckoLib-animated throwable missile that has an elemental type, flies straight or homes
 * on a living target, can turn back toward its owner, and deals type-based damage on contact. Each
 * m_8119_ call runs the super tick, then the world and age checks, then reloads target and phase
 * from synced data, then may start the return, and finally sets velocity by homing, constant-speed
 * or return steering. Elemental type, tracking mode, target id and flight phase live both in plain
 * fields and as enum ordinals in SynchedEntityData, and the getters choose between them by
 * m_9236_().f_46443_. Callers configure it with setElementalType, setTrackingMode and
 * setAllowReturn, and m_6532_ settles hits.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.util.ModDamageSources;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 元素导弹实体
 * 
 * 特性：
 * - 追踪目标时逐 tick 转向，单次最大转向 45°，并做平滑插值
 * - 距离目标超过 50 格时停止追踪
 * - GeckoLib fly 动画循环播放
 * - 撞墙、落地或速度过低时掉头返回施法者（允许返回时），返回阶段伤害翻倍
 * - 返回时命中施法者为其回复 0.5 点生命值
 * - 元素属性：FIRE 点燃目标，FROST 冰冻目标，LIGHTNING / MAGIC 仅造成伤害
 */
public class ElementalMissileEntity extends ThrowableProjectile implements GeoEntity {
    
    /**
     * Per-instance GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * The ordinal of each constant is what goes into ELEMENTAL_TYPE, so reordering or inserting
     * constants changes how stored numbers decode.
     */
    public enum ElementalType {
        FIRE, FROST, LIGHTNING, MAGIC
    }
    
    /**
     * Stored by ordinal in TRACKING_MODE, so the constant order is part of the synced format.
     */
    public enum TrackingMode {
        NONE,       // 直线飞行
        TRACKING    // 追踪目标
    }
    
    /**
     * Stored by ordinal in FLIGHT_PHASE; updateTargetFromSync copies the synced value back into
     * flightPhase every tick.
     */
    public enum FlightPhase {
        OUTBOUND,   // 外飞阶段
        RETURNING   // 返回阶段
    }
    
    /**
     * All four accessors carry plain ints: enum ordinals, or an entity id where -1 means no
     * target.
     */
    private static final EntityDataAccessor<Integer> ELEMENTAL_TYPE = 
        SynchedEntityData.m_135353_(ElementalMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TRACKING_MODE = 
        SynchedEntityData.m_135353_(ElementalMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = 
        SynchedEntityData.m_135353_(ElementalMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE = 
        SynchedEntityData.m_135353_(ElementalMissileEntity.class, EntityDataSerializers.f_135028_);
    
    /**
     * Local copy used when m_9236_().f_46443_ is false; the synced ordinal is read otherwise.
     */
    private ElementalType elementalType = ElementalType.MAGIC;
    
    private TrackingMode trackingMode = TrackingMode.NONE;
    
    private FlightPhase flightPhase = FlightPhase.OUTBOUND;
    
    /**
     * Built once per setElementalType and reused for every hit, so its source entity is fixed at
     * that call.
     */
    private DamageSource customDamageSource;
    
    /**
     * Counts m_8119_ calls; once it passes MAX_AGE (2000) the missile calls m_146870_.
     */
    private int age = 0;
    private static final int MAX_AGE = 2000;
    
    @Nullable
    private LivingEntity targetEntity;
    /**
     * Last target id seen; updateTargetFromSync compares it with the synced TARGET_ID to detect a
     * change. -1 means none.
     */
    private int targetId = -1;
    
    /**
     * Outbound speed in blocks per tick; RETURN_SPEED is the fixed speed used once the missile
     * heads back.
     */
    private static final float BASE_SPEED = 1.8f;
    private static final float RETURN_SPEED = 2.5f;
    
    /**
     * Upper bound, in degrees, on how far the raw homing direction may swing from the current
     * direction in one step, before smoothing.
     */
    private static final float MAX_TURN_ANGLE = 45.0f;
    
    /**
     * Weight of the new direction when blended with previousDirection: 0.12 new, 0.88 old.
     */
    private static final float SMOOTH_FACTOR = 0.12f;
    
    /**
     * Despite the name, this is a ceiling: homing stops once the target is more than 50 blocks
     * away.
     */
    private static final float MIN_TRACKING_DISTANCE = 50.0f;
    
    /**
     * Direction of the previous homing step, used as the base of the smoothing blend; null until a
     * direction is seeded.
     */
    private Vec3 previousDirection = null;
    
    private boolean hasInitializedDirection = false;
    
    /**
     * Set by the first triggerReturn and never cleared, so a missile returns at most once.
     */
    private boolean hasReturned = false;
    
    private boolean allowReturn = true;

    /**
     * 1.0 on the way out, 2.0 after triggerReturn; it scales the base damage in m_6532_.
     */
    private float damageMultiplier = 1.0f;
    
    /**
     * Speeds below this during the outbound phase make the missile return or end.
     */
    private static final double SPEED_THRESHOLD = 0.05;
    
    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");
    
    /**
     * The damage source starts as MAGIC with the missile itself as source until setElementalType
     * replaces it.
     */
    public ElementalMissileEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.customDamageSource = createDamageSource(ElementalType.MAGIC, this);
    }

    public void setAllowReturn(boolean allow) {
        this.allowReturn = allow;
    }

    public boolean isAllowReturn() {
        return allowReturn;
    }
    
    /**
     * A null owner makes the missile its own damage source. Both the local field and the synced
     * ordinal are written so that either side reads the same type.
     */
    public void setElementalType(ElementalType type, Entity owner) {
        this.elementalType = type;
        Entity source = owner != null ? owner : this;
        this.customDamageSource = createDamageSource(type, source);
        this.m_20088_().m_135381_(ELEMENTAL_TYPE, type.ordinal());
    }
    
    /**
     * With TRACKING and a non-null target it stores and syncs the target, passes the owner to
     * m_5602_, and seeds previousDirection. Otherwise only the synced id is set to -1. The next
     * updateTargetFromSync then sees it differ from targetId and clears targetEntity and
     * trackingMode.
     */
    public void setTrackingMode(TrackingMode mode, @Nullable LivingEntity target, Entity owner) {
        this.trackingMode = mode;
        this.m_20088_().m_135381_(TRACKING_MODE, mode.ordinal());
        
        if (mode == TrackingMode.TRACKING && target != null) {
            this.targetEntity = target;
            this.targetId = target.m_19879_();
            this.m_20088_().m_135381_(TARGET_ID, target.m_19879_());
            
            if (owner instanceof net.minecraft.world.entity.LivingEntity livingOwner) {
                this.m_5602_(owner);
            }
            
            // A missile that is still nearly at rest gets m_20154_ scaled to BASE_SPEED, so the
            // first homing step has a direction to turn from.
            Vec3 currentMotion = this.m_20184_();
            if (currentMotion.m_82553_() < 0.01) {
                currentMotion = this.m_20154_().m_82490_(BASE_SPEED);
                this.m_20256_(currentMotion);
            }
            this.previousDirection = currentMotion.m_82541_();
            this.hasInitializedDirection = true;
        } else {
            this.m_20088_().m_135381_(TARGET_ID, -1);
            this.hasInitializedDirection = false;
        }
    }
    
    public void setTrackingTarget(LivingEntity target, Entity owner) {
        this.setTrackingMode(TrackingMode.TRACKING, target, owner);
    }
    
    /**
     * The switch covers every ElementalType constant, so each type maps to one ModDamageSources
     * factory.
     */
    private DamageSource createDamageSource(ElementalType type, Entity source) {
        return switch (type) {
            case FIRE -> ModDamageSources.entityFire(source);
            case FROST -> ModDamageSources.entityFrost(source);
            case LIGHTNING -> ModDamageSources.entityLightning(source);
            case MAGIC -> ModDamageSources.entityMagic(source);
        };
    }
    
    /**
     * Registers the four synced values with defaults matching the field initializers: MAGIC, NONE,
     * no target (-1) and OUTBOUND.
     */
    @Override
    protected void m_8097_() {
        this.m_20088_().m_135372_(ELEMENTAL_TYPE, ElementalType.MAGIC.ordinal());
        this.m_20088_().m_135372_(TRACKING_MODE, TrackingMode.NONE.ordinal());
        this.m_20088_().m_135372_(TARGET_ID, -1);
        this.m_20088_().m_135372_(FLIGHT_PHASE, FlightPhase.OUTBOUND.ordinal());
    }
    
    /**
     * A stored ordinal outside the enum range makes values()[ordinal] throw; the catch turns any
     * such failure into MAGIC. The three getters below use the same pattern with their own
     * defaults.
     */
    public ElementalType getElementalType() {
        if (this.m_9236_().f_46443_) {
            try {
                int ordinal = this.m_20088_().m_135370_(ELEMENTAL_TYPE);
                return ElementalType.values()[ordinal];
            } catch (Exception e) {
                return ElementalType.MAGIC;
            }
        } else {
            return this.elementalType;
        }
    }
    
    public TrackingMode getTrackingMode() {
        if (this.m_9236_().f_46443_) {
            try {
                int ordinal = this.m_20088_().m_135370_(TRACKING_MODE);
                return TrackingMode.values()[ordinal];
            } catch (Exception e) {
                return TrackingMode.NONE;
            }
        } else {
            return this.trackingMode;
        }
    }
    
    public int getTargetId() {
        if (this.m_9236_().f_46443_) {
            try {
                return this.m_20088_().m_135370_(TARGET_ID);
            } catch (Exception e) {
                return -1;
            }
        } else {
            return this.targetId;
        }
    }
    
    public FlightPhase getFlightPhase() {
        if (this.m_9236_().f_46443_) {
            try {
                int ordinal = this.m_20088_().m_135370_(FLIGHT_PHASE);
                return FlightPhase.values()[ordinal];
            } catch (Exception e) {
                return FlightPhase.OUTBOUND;
            }
        } else {
            return this.flightPhase;
        }
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "Main" with a 5-tick transition, always looping FLY_ANIM
        // whatever the missile is doing.
        controllers.add(new AnimationController<>(this, "Main", 5, state -> {
            return state.setAndContinue(FLY_ANIM);
        }));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    protected float m_7139_() {
        return 0.0f;
    }
    
    /**
     * The order matters: target and phase are refreshed from synced data before steering, and the
     * low-speed check runs last so it sees the velocity just set.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Both world checks take the block position m_20183_; failing either ends the missile
        // before any steering.
        if (!this.m_9236_().m_46739_(this.m_20183_()) || !this.m_9236_().m_46805_(this.m_20183_())) {
            this.m_146870_();
            return;
        }
        
        this.age++;
        if (this.age > MAX_AGE) {
            this.m_146870_();
            return;
        }
        
        this.updateTargetFromSync();
        
        // Returns start only where f_46443_ is false; the other side learns the new phase through
        // FLIGHT_PHASE in updateTargetFromSync.
        if (!this.m_9236_().f_46443_ && allowReturn) {
            checkAndTriggerReturn();
        }
        
        if (this.flightPhase == FlightPhase.OUTBOUND) {
            // Homing needs a live target. The constant-speed branch runs only while no direction
            // has been seeded, so a missile that stopped homing keeps its last velocity.
            if (this.trackingMode == TrackingMode.TRACKING && this.targetEntity != null && this.targetEntity.m_6084_()) {
                this.updateTrackingMotion();
            } else if (this.trackingMode == TrackingMode.NONE && !this.hasInitializedDirection) {
                this.maintainConstantSpeed();
            }
        } else if (this.flightPhase == FlightPhase.RETURNING) {
            this.updateReturnMotion();
        }
        
        // Example: if speed drops to 0.03 (< 0.05) while outbound, the missile returns if allowed
        // and otherwise ends with m_146870_.
        if (this.flightPhase == FlightPhase.OUTBOUND && !hasReturned) {
            Vec3 motion = this.m_20184_();
            if (motion.m_82553_() < SPEED_THRESHOLD) {
                if (allowReturn) {
                    triggerReturn();
                } else {
                    this.m_146870_();
                }
            }
        }
    }
    
    /**
     * Guards against a second return, then triggers one when m_20096_() or f_19862_ is true.
     */
    private void checkAndTriggerReturn() {
        if (hasReturned || flightPhase == FlightPhase.RETURNING) {
            return;
        }
        
        if (this.m_20096_() || this.f_19862_) {
            triggerReturn();
        }
    }
    
    /**
     * Needs an owner from m_19749_; without one the missile ends rather than return. It switches
     * the phase, doubles damage, drops homing in fields and synced data, and points the velocity
     * straight at the owner at RETURN_SPEED.
     */
    private void triggerReturn() {
        if (hasReturned || this.m_9236_().f_46443_) {
            return;
        }
        
        Entity owner = this.m_19749_();
        if (owner == null) {
            this.m_146870_();
            return;
        }
        
        this.flightPhase = FlightPhase.RETURNING;
        this.hasReturned = true;
        this.damageMultiplier = 2.0f;
        
        this.m_20088_().m_135381_(FLIGHT_PHASE, FlightPhase.RETURNING.ordinal());
        
        this.trackingMode = TrackingMode.NONE;
        this.targetEntity = null;
        this.m_20088_().m_135381_(TRACKING_MODE, TrackingMode.NONE.ordinal());
        this.m_20088_().m_135381_(TARGET_ID, -1);
        
        Vec3 returnDir = owner.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // A missile sitting on the owner's position gives a near-zero direction, so straight up is
        // used instead.
        if (returnDir.m_82553_() < 0.01) {
            returnDir = new Vec3(0, 1, 0);
        }
        
        this.previousDirection = returnDir;
        this.hasInitializedDirection = true;
        this.m_20256_(returnDir.m_82490_(RETURN_SPEED));
        this.updateRotation(returnDir);
    }
    
    /**
     * Each step re-aims at half the owner's m_20206_() above its position, at fixed RETURN_SPEED
     * with no turn limit, and ends within 1.5 blocks of the owner.
     */
    private void updateReturnMotion() {
        Entity owner = this.m_19749_();
        if (owner == null) {
            this.m_146870_();
            return;
        }
        
        double distanceToOwner = this.m_20270_(owner);
        
        if (distanceToOwner < 1.5) {
            this.m_146870_();
            return;
        }
        
        Vec3 targetPos = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.5, 0);
        Vec3 currentPos = this.m_20182_();
        Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
        
        this.m_20256_(direction.m_82490_(RETURN_SPEED));
        this.updateRotation(direction);
    }
    
    /**
     * Near-zero motion is replaced by the facing direction at BASE_SPEED. Any other speed off by
     * more than 0.01 is rescaled: 1.5 becomes 1.8 in the same direction, while 1.805 is left as
     * is.
     */
    private void maintainConstantSpeed() {
        Vec3 motion = this.m_20184_();
        double speed = motion.m_82553_();
        if (speed < 0.01) {
            Vec3 direction = this.m_20154_().m_82541_();
            this.m_20256_(direction.m_82490_(BASE_SPEED));
        } else if (Math.abs(speed - BASE_SPEED) > 0.01) {
            Vec3 direction = motion.m_82541_();
            this.m_20256_(direction.m_82490_(BASE_SPEED));
        }
    }
    
    /**
     * Runs on both sides each tick. The phase is always overwritten from FLIGHT_PHASE, and target
     * and mode are reloaded only when the synced id differs from targetId.
     */
    private void updateTargetFromSync() {
        int syncedTargetId;
        try {
            syncedTargetId = this.m_20088_().m_135370_(TARGET_ID);
        } catch (Exception e) {
            return;
        }
        
        try {
            int phaseOrdinal = this.m_20088_().m_135370_(FLIGHT_PHASE);
            // A bad ordinal leaves flightPhase unchanged; the empty catch skips only this
            // assignment.
            this.flightPhase = FlightPhase.values()[phaseOrdinal];
        } catch (Exception e) {
        }
        
        if (syncedTargetId != this.targetId) {
            this.targetId = syncedTargetId;
            if (this.targetId != -1) {
                // An id that resolves to nothing or to a non-living entity clears the target and
                // falls back to straight flight.
                Entity entity = this.m_9236_().m_6815_(this.targetId);
                if (entity instanceof LivingEntity living) {
                    this.targetEntity = living;
                    try {
                        int modeOrdinal = this.m_20088_().m_135370_(TRACKING_MODE);
                        this.trackingMode = TrackingMode.values()[modeOrdinal];
                    } catch (Exception e) {
                        this.trackingMode = TrackingMode.NONE;
                    }
                    
                    // On the f_46443_ side the first direction is seeded from the received motion,
                    // and only if it is moving faster than 0.01.
                    if (this.m_9236_().f_46443_ && !this.hasInitializedDirection) {
                        Vec3 motion = this.m_20184_();
                        if (motion.m_82553_() > 0.01) {
                            this.previousDirection = motion.m_82541_();
                            this.hasInitializedDirection = true;
                        }
                    }
                } else {
                    this.targetEntity = null;
                    this.trackingMode = TrackingMode.NONE;
                }
            } else {
                this.targetEntity = null;
                this.trackingMode = TrackingMode.NONE;
            }
        }
    }
    
    /**
     * Gets the new velocity in three steps: clamp the turn toward the target's mid-height to
     * MAX_TURN_ANGLE, blend it with previousDirection, then scale by the current speed. A dead or
     * too-distant target switches mode to NONE and leaves the velocity as it is.
     */
    private void updateTrackingMotion() {
        if (this.targetEntity == null || !this.targetEntity.m_6084_()) {
            this.trackingMode = TrackingMode.NONE;
            return;
        }
        
        double distance = this.m_20270_(this.targetEntity);
        if (distance > MIN_TRACKING_DISTANCE) {
            this.trackingMode = TrackingMode.NONE;
            return;
        }
        
        Vec3 currentMotion = this.m_20184_();
        double currentSpeed = currentMotion.m_82553_();
        
        // With no usable motion, or no direction seeded yet, the step starts from the facing
        // direction at BASE_SPEED.
        if (currentSpeed < 0.01 || !this.hasInitializedDirection) {
            currentSpeed = BASE_SPEED;
            currentMotion = this.m_20154_().m_82490_(BASE_SPEED);
            this.previousDirection = currentMotion.m_82541_();
            this.hasInitializedDirection = true;
        }
        
        Vec3 targetPos = this.targetEntity.m_20182_().m_82520_(0, 
            this.targetEntity.m_20206_() * 0.5, 0);
        Vec3 currentPos = this.m_20182_();
        Vec3 desiredDirection = targetPos.m_82546_(currentPos).m_82541_();
        Vec3 currentDirection = currentMotion.m_82541_();
        
        // Rounding can push the dot product slightly past ±1, which would make acos return NaN, so
        // it is clamped first.
        double dot = Math.max(-1.0, Math.min(1.0, currentDirection.m_82526_(desiredDirection)));
        double angleRad = Math.acos(dot);
        double angleDeg = Math.toDegrees(angleRad);
        
        Vec3 newDirection;
        
        // Example: current (1,0,0) and desired (0,0,1) give 90°, above 45°. The axis is their
        // cross product (0,-1,0), and a 45° turn gives (0.707,0,0.707).
        if (angleDeg > MAX_TURN_ANGLE) {
            Vec3 rotationAxis = currentDirection.m_82537_(desiredDirection).m_82541_();
            
            // The cross product vanishes when the two directions are parallel. When they are
            // opposite, any perpendicular axis works; world up is used unless the current
            // direction is nearly vertical, in which case the x axis is used.
            if (rotationAxis.m_82553_() < 0.001) {
                if (currentDirection.m_82526_(desiredDirection) < -0.999) {
                    Vec3 arbitrary = Math.abs(currentDirection.f_82480_) < 0.9 
                        ? new Vec3(0, 1, 0)
                        : new Vec3(1, 0, 0);
                    rotationAxis = currentDirection.m_82537_(arbitrary).m_82541_();
                } else {
                    // Returns before smoothing, so previousDirection is not updated on this path.
                    newDirection = currentDirection;
                    this.applyTrackingMotion(newDirection, currentSpeed);
                    this.updateRotation(newDirection);
                    return;
                }
            }
            
            double maxAngleRad = Math.toRadians(MAX_TURN_ANGLE);
            newDirection = this.rotateVector(currentDirection, rotationAxis, maxAngleRad);
        } else {
            newDirection = desiredDirection;
        }
        
        // Continuing the example: 0.88*(1,0,0) + 0.12*(0.707,0,0.707) gives about (0.965,0,0.085),
        // which normalizes to a turn of about 5°. So the actual per-tick turn is far below the 45°
        // cap.
        if (this.previousDirection != null) {
            newDirection = this.previousDirection
                .m_82490_(1.0 - SMOOTH_FACTOR)
                .m_82549_(newDirection.m_82490_(SMOOTH_FACTOR))
                .m_82541_();
        }
        
        this.previousDirection = newDirection;
        
        this.applyTrackingMotion(newDirection, currentSpeed);
        this.updateRotation(newDirection);
    }
    
    /**
     * Rodrigues rotation in matrix form. It rotates vector by angle radians about axis by the
     * right-hand rule, and axis must have unit length for the result to keep the vector's length.
     */
    private Vec3 rotateVector(Vec3 vector, Vec3 axis, double angle) {
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);
        double oneMinusCos = 1.0 - cosA;
        
        double x = vector.f_82479_;
        double y = vector.f_82480_;
        double z = vector.f_82481_;
        
        double ux = axis.f_82479_;
        double uy = axis.f_82480_;
        double uz = axis.f_82481_;
        
        double nx = x * (cosA + ux * ux * oneMinusCos) +
                    y * (ux * uy * oneMinusCos - uz * sinA) +
                    z * (ux * uz * oneMinusCos + uy * sinA);
        
        double ny = x * (uy * ux * oneMinusCos + uz * sinA) +
                    y * (cosA + uy * uy * oneMinusCos) +
                    z * (uy * uz * oneMinusCos - ux * sinA);
        
        double nz = x * (uz * ux * oneMinusCos - uy * sinA) +
                    y * (uz * uy * oneMinusCos + ux * sinA) +
                    z * (cosA + uz * uz * oneMinusCos);
        
        return new Vec3(nx, ny, nz);
    }
    
    /**
     * The speed passed in is the one measured before the turn, so homing changes direction but not
     * speed.
     */
    private void applyTrackingMotion(Vec3 direction, double speed) {
        Vec3 newMotion = direction.m_82490_(speed);
        this.m_20256_(newMotion);
    }
    
    /**
     * Yaw is atan2(x, z) in degrees, so (1,0,0) gives 90. Pitch is asin of the normalized y,
     * clamped against rounding, so upward motion gives a positive pitch. f_19859_ and f_19860_
     * then get the values just set.
     */
    private void updateRotation(Vec3 direction) {
        float yaw = (float) (Math.atan2(direction.f_82479_, direction.f_82481_) * 180.0 / Math.PI);
        float pitch = (float) (Math.asin(Math.max(-1.0, Math.min(1.0, direction.f_82480_ / direction.m_82553_()))) * 180.0 / Math.PI);
        
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }
    
    /**
     * All effects happen only where f_46443_ is false. A block hit during the outbound phase
     * returns (or ends) before the event byte is sent. After a return, a block hit falls through
     * to the event and m_146870_.
     */
    @Override
    protected void m_6532_(HitResult result) {
        if (!this.m_9236_().f_46443_) {
            if (result.m_6662_() == HitResult.Type.BLOCK && !hasReturned) {
                if (allowReturn) {
                    triggerReturn();
                } else {
                    this.m_146870_();
                }
                return;
            }
            
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult entityResult = (EntityHitResult)result;
                Entity target = entityResult.m_82443_();
                
                if (target instanceof LivingEntity livingTarget) {
                    Entity owner = this.m_19749_();
                    
                    // The owner hit during the return gets m_5634_(0.5f) and the missile ends
                    // without dealing damage.
                    if (this.flightPhase == FlightPhase.RETURNING && target == owner) {
                        if (owner instanceof LivingEntity livingOwner) {
                            livingOwner.m_5634_(0.5f);
                        }
                        this.m_146870_();
                        return;
                    }
                    
                    // An outbound missile passing through its owner returns early, with no damage
                    // and no m_146870_, so it keeps flying.
                    if (owner instanceof LivingEntity && livingTarget == owner) {
                        return;
                    }
                    
                    livingTarget.f_19802_ = 0;
                    
                    ElementalType type = this.getElementalType();
                    // Example: a FIRE missile on its return leg deals 6.0 * 2.0 = 12.0; an
                    // outbound FROST missile deals 4.0.
                    float baseDamage = switch (type) {
                        case FIRE -> 6.0f;
                        case FROST -> 4.0f;
                        case LIGHTNING -> 6.0f;
                        case MAGIC -> 4.0f;
                    };
                    
                    float damage = baseDamage * this.damageMultiplier;
                    
                    // The fallback source uses the missile itself, because the owner is not known
                    // at this point.
                    DamageSource source = this.customDamageSource != null 
                        ? this.customDamageSource 
                        : createDamageSource(type, this);
                    
                    boolean hurt = livingTarget.m_6469_(source, damage);
                    
                    // Effects apply only when m_6469_ reports the damage as taken.
                    if (hurt) {
                        this.applySpecialEffect(livingTarget);
                    }
                }
            }
            
            // Reached for every entity hit, living or not, except the two early returns above.
            this.m_9236_().m_7605_(this, (byte)3);
            this.m_146870_();
        }
    }
    
    /**
     * FIRE calls m_20254_(10) and FROST calls m_146917_(400); LIGHTNING and MAGIC add nothing
     * beyond the damage.
     */
    private void applySpecialEffect(LivingEntity target) {
        ElementalType type = this.getElementalType();
        switch (type) {
            case FIRE:
                target.m_20254_(10);
                break;
            case FROST:
                target.m_146917_(400);
                break;
            case LIGHTNING:
            case MAGIC:
                break;
        }
    }
    
    public DamageSource getCustomDamageSource() {
        return this.customDamageSource;
    }

    @Nullable
    public LivingEntity getTargetEntity() {
        return this.targetEntity;
    }

    public float getDamageMultiplier() {
        return this.damageMultiplier;
    }

    public boolean hasReturned() {
        return this.hasReturned;
    }
    
    /**
     * Returns a new {r, g, b} array in the 0 to 1 range on each call, chosen by the type as this
     * side sees it.
     */
    public float[] getGlowColor() {
        ElementalType type = this.getElementalType();
        return switch (type) {
            case FIRE -> new float[]{1.0f, 0.5f, 0.0f};
            case FROST -> new float[]{0.5f, 0.8f, 1.0f};
            case LIGHTNING -> new float[]{1.0f, 1.0f, 0.0f};
            case MAGIC -> new float[]{0.8f, 0.2f, 1.0f};
        };
    }
    
    /**
     * A constant 0.8 for every elemental type.
     */
    public float getGlowAlpha() {
        return 0.8f;
    }
}
