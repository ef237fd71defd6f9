/*
 * Runs a two-form boss monster whose server-side logic drives attacks, transformation and a
 * retaliatory shockwave, while synced data flags let the client pick animations. Each tick stops
 * pathing during attacks, advances shockwave pulses, then either counts down a transformation or
 * decrements cooldowns, steps the current attack and checks the form-1 health threshold. Damage
 * goes through several overrides that keep form 1 at 1 health at least, cap counted damage and
 * count hits toward the shockwave; health falling below 10% of max in form 1 starts a 200-tick
 * transformation that ends in form 2 at full health. The nested goal and move control start
 * attacks within 6 blocks, freeze chasing mid-attack and limit turn rate outside attacks and
 * transformation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.effect.ElectricalErosionScarsEffect;
import com.norlatix.lwwwwmod.effect.ThunderPoisonEffect;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 雷霆霸王龙 · 实体类。
 *
 * 关键设计：
 *  - 双形态：形态1（普通）→ 形态2（加强）。
 *  - 形态1血量低于最大值 10% 即触发变身，变身动画 200 tick，期间免疫伤害且无法行动。
 *    形态1受到致命伤害时保留 1 HP 并开始变身（无法避免的击杀来源除外）。
 *    变身动画结束后通过 {@link #finishTransforming} 回满血量并标记 DATA_FORM = 2。
 *  - 短时间内连续受击会触发冲击波，伤害并击退周围生物。
 *  - 攻击命中施加雷击侵蚀/雷毒效果。
 */
public class ThunderRexEntity extends Monster implements GeoEntity {
    public static final int FORM_1 = 1;
    public static final int FORM_2 = 2;

    /**
     * Fraction of max health below which form 1 transforms; with a maximum of 300 the trigger is
     * health under 30.
     */
    private static final float TRANSFORM_HEALTH_THRESHOLD = 0.10F;
    private static final int TRANSFORM_DURATION_TICKS = 200;

    /**
     * Attack timings in ticks: attackTimer counts up from 1, damage lands on the hit tick, and the
     * attack ends when the timer reaches the duration; scratches land a second hit
     * SCRATCH_EXTRA_HIT_DELAY ticks after the first.
     */
    private static final int FORM_1_ATTACK_DURATION = 23;
    private static final int FORM_1_ATTACK_HIT_TICK = 11;
    private static final int FORM_2_ATTACK_DURATION = 19;
    private static final int FORM_2_ATTACK_HIT_TICK = 10;
    /**
     * FORM_1_ATTACK_COOLDOWN also sets scratchCooldown after a form-1 scratch, and
     * FORM_2_ATTACK_COOLDOWN after a form-2 scratch.
     */
    private static final int FORM_1_ATTACK_COOLDOWN = 20;
    private static final int FORM_2_ATTACK_COOLDOWN = 10;
    private static final int SCRATCH_EXTRA_HIT_DELAY = 3;
    /**
     * Values stored in DATA_ATTACK_TYPE; NONE is written whenever an attack ends or a
     * transformation starts.
     */
    private static final int ATTACK_TYPE_NONE = 0;
    private static final int ATTACK_TYPE_ATTACK = 1;
    private static final int ATTACK_TYPE_SCRATCH = 2;
    private static final int ATTACK_TYPE_SCRATCH_2 = 3;

    /**
     * Three counted hits, each no more than 60 ticks after the previous one, trigger three pulses
     * 3 ticks apart, followed by a 100-tick cooldown.
     */
    private static final int SHOCKWAVE_HIT_THRESHOLD = 3;
    private static final int SHOCKWAVE_HIT_WINDOW_TICKS = 60;
    private static final int SHOCKWAVE_COOLDOWN_TICKS = 100;
    private static final int SHOCKWAVE_PULSE_COUNT = 3;
    private static final int SHOCKWAVE_PULSE_INTERVAL = 3;
    /**
     * While the shockwave is off cooldown, one hurt call can lower health by at most this much.
     */
    private static final float SHOCKWAVE_COUNTED_DAMAGE_CAP = 20.0F;
    private static final double SHOCKWAVE_RADIUS = 8.0;
    private static final double SHOCKWAVE_VERTICAL_RANGE = 4.0;
    private static final double SHOCKWAVE_KNOCKBACK_STRENGTH = 2.0;
    private static final double SHOCKWAVE_LIFT = 0.4;
    private static final double SHOCKWAVE_DAMAGE_MULTIPLIER = 0.5;

    /**
     * Multiplies the current speed attribute during the attack lunge, so the form modifier is
     * already included.
     */
    private static final double ATTACK_MOVE_SPEED_MULTIPLIER = 0.80;
    private static final double FORM_1_SPEED_MULTIPLIER = 1.0;
    private static final double FORM_2_SPEED_MULTIPLIER = 1.35;
    /**
     * Fixed id so applyFormSpeedModifier can find, compare and replace its own modifier on every
     * call.
     */
    private static final UUID FORM_SPEED_MODIFIER_ID = UUID.fromString("7d4f3c2a-1b6e-4f0a-9c3d-2e5b8a1f6c70");
    private static final String FORM_SPEED_MODIFIER_NAME = "thunder_rex_form_speed";
    /**
     * Degrees per tick that ThunderRexMoveControl allows while walking; attacks and transformation
     * are not limited.
     */
    private static final float MAX_MOVING_TURN_PER_TICK = 6.0F;
    /**
     * Used squared (36) both as the goal's reach and as the distance check before tryStartAttack.
     */
    private static final double ATTACK_TRIGGER_RANGE = 6.0;
    private static final double ATTACK_BOX_FORWARD = 6.0;
    private static final double ATTACK_BOX_HALF_WIDTH = 2.25;
    private static final double ATTACK_BOX_HALF_HEIGHT = 4.0;
    private static final double SCRATCH_BOX_FORWARD = 5.0;
    private static final double SCRATCH_BOX_HALF_WIDTH = 3.0;
    private static final double SCRATCH_2_BOX_FORWARD = 6.0;
    private static final double SCRATCH_2_BOX_HALF_WIDTH = 2.5;

    /**
     * NBT keys for the only state persisted here: the form and the three cooldowns.
     */
    private static final String NBT_FORM = "ThunderRexForm";
    private static final String NBT_ATTACK_COOLDOWN = "ThunderRexAttackCooldown";
    private static final String NBT_SCRATCH_COOLDOWN = "ThunderRexScratchCooldown";
    private static final String NBT_SHOCKWAVE_COOLDOWN = "ThunderRexShockwaveCooldown";

    private static final RawAnimation IDLE_1 = RawAnimation.begin().thenLoop("idle_1");
    private static final RawAnimation MOVE_1 = RawAnimation.begin().thenLoop("move_1");
    private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation SCRATCH_1 = RawAnimation.begin().thenPlay("scratch_1");
    private static final RawAnimation SCRATCH_2 = RawAnimation.begin().thenPlay("scratch_2");
    /**
     * Held on its last frame so the pose stays until DATA_TRANSFORMING clears and basePredicate
     * switches to a form-2 loop.
     */
    private static final RawAnimation CHANGE = RawAnimation.begin().thenPlayAndHold("change");
    private static final RawAnimation IDLE_2 = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation MOVE_2 = RawAnimation.begin().thenLoop("move_2");
    private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlay("attack_2");

    /**
     * Synced entries let the client animation predicates and lockBodyRotation see server-side
     * state; all are registered with defaults in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORMING =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_LOCKED_YAW =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Incremented on every attack start so the client can tell two consecutive attacks of the same
     * type apart.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_SEQUENCE =
            SynchedEntityData.m_135353_(ThunderRexEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Ticks elapsed in the current attack, reset to 0 at begin, finish and transformation start.
     */
    private int attackTimer;
    private int attackCooldown;
    private int scratchCooldown;
    private int shockwaveCooldown;
    private int shockwaveHitCount;
    /**
     * Starts far in the past so the first counted hit always falls outside the window and begins a
     * fresh count.
     */
    private int lastShockwaveHurtTick = -1000;
    /**
     * Pulses still to emit and the ticks until the next one; tickShockwave consumes both.
     */
    private int shockwavePulsesRemaining;
    private int shockwavePulseTimer;
    private int transformTicks;
    /**
     * Last sequence value the attack controller saw; a mismatch forces an animation restart.
     */
    private int lastAttackSequence;
    /**
     * Yaw held while attackRotationLocked is set; the lock is taken at the hit tick and released
     * when the attack ends.
     */
    private float attackLockedYaw;
    private boolean attackRotationLocked;
    /**
     * Set only around the parent call in m_6475_ so m_21153_ floors any health written there at 1.
     */
    private boolean preserveOneHealth;

    public ThunderRexEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Replaces the move control so the turn-rate cap in ThunderRexMoveControl applies.
        this.f_21342_ = new ThunderRexMoveControl(this);
        this.m_21530_();
        this.m_274367_(1.0F);
        this.f_21364_ = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attribute f_22281_ (18) is read as melee damage and halved for shockwave damage;
        // f_22279_ (0.35) is the speed that the form modifier and the attack lunge scale.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300)
                .m_22268_(Attributes.f_22281_, 18)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22277_, 40)
                .m_22268_(Attributes.f_22284_, 10)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FORM, FORM_1);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, ATTACK_TYPE_NONE);
        this.f_19804_.m_135372_(DATA_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_LOCKED_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_ATTACK_SEQUENCE, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new ThunderRexAttackGoal(this, 1.0, true));
        // Wandering is blocked while attacking or while a live target exists, so the monster never
        // strolls away from a fight.
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean m_8036_() {
                return !ThunderRexEntity.this.isAttacking() && !ThunderRexEntity.this.hasLivingTarget() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !ThunderRexEntity.this.isAttacking() && !ThunderRexEntity.this.hasLivingTarget() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // Retaliation targeting; m_6469_ also sets the attacker as target directly on the server.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // base_controller: 移动/待机/变身；attack_controller: 攻击动作，未攻击时为 STOP。
        controllers.add(new AnimationController<>(this, "base_controller", 5, this::basePredicate));
        controllers.add(new AnimationController<>(this, "attack_controller", 3, this::attackPredicate));
    }

    /**
     * Transformation wins over everything and ignores movement; otherwise the form picks between
     * its own move and idle loops.
     */
    private <E extends GeoAnimatable> PlayState basePredicate(AnimationState<E> state) {
        if (isTransforming()) {
            state.setAnimation(CHANGE);
            return PlayState.CONTINUE;
        }
        boolean moving = state.isMoving();
        if (getForm() == FORM_2) {
            return state.setAndContinue(moving ? MOVE_2 : IDLE_2);
        }
        return state.setAndContinue(moving ? MOVE_1 : IDLE_1);
    }

    /**
     * Returning STOP when idle or transforming lets the base controller's animation show alone.
     */
    private <E extends GeoAnimatable> PlayState attackPredicate(AnimationState<E> state) {
        if (!isAttacking() || isTransforming()) {
            return PlayState.STOP;
        }
        int seq = this.f_19804_.m_135370_(DATA_ATTACK_SEQUENCE);
        // Without this, two attacks of the same type in a row would not restart the animation,
        // since the animation would not change.
        if (seq != lastAttackSequence) {
            lastAttackSequence = seq;
            state.getController().forceAnimationReset();
        }
        // Scratch types are checked first because a scratch is chosen from the attack type, while
        // the plain attack variant depends on the form.
        if (isScratching2()) {
            state.setAnimation(SCRATCH_2);
        } else if (isScratching()) {
            state.setAnimation(SCRATCH_1);
        } else if (getForm() == FORM_2) {
            state.setAnimation(ATTACK_2);
        } else {
            state.setAnimation(ATTACK_1);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void m_8119_() {
        // Done before the parent update so no leftover path moves the body during the attack
        // lunge.
        if (!this.m_9236_().f_46443_ && isAttacking() && !isTransforming()) {
            // 攻击中停止寻路，清除残留路径。
            this.m_21573_().m_26573_();
        }
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Runs before the transformation branch, so pulses and their cooldown keep going while
            // transforming.
            tickShockwave();
        }

        // Client side only enforces the transformation facing; all timers and attacks run on the
        // server.
        if (this.m_9236_().f_46443_) {
            // 客户端在变身期间同样锁定身体朝向。
            if (isTransforming()) {
                lockBodyRotation();
            }
            return;
        }

        if (isTransforming()) {
            // 变身期间完全静止：重置攻击锁定，清除水平速度，禁止移动，但保持重力与碰撞。
            attackRotationLocked = false;
            lockBodyRotation();
            this.m_21573_().m_26573_();
            this.m_7910_(0.0F);
            Vec3 motion = this.m_20184_();
            this.m_20334_(0.0, motion.f_82480_, 0.0);
            // While m_21224_() is true the countdown is skipped, so transformation cannot finish
            // in that state.
            if (this.m_21224_()) {
                return;
            }
            transformTicks--;
            if (transformTicks <= 0) {
                finishTransforming();
            }
            return;
        }

        // Cooldowns decrement only outside transformation, because that branch returns before
        // reaching here.
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (scratchCooldown > 0) {
            scratchCooldown--;
        }

        // Called every tick; it exits early when the modifier already matches the form, so repeat
        // calls cost little.
        applyFormSpeedModifier();

        if (isAttacking()) {
            tickAttack();
        }

        // Runs after tickAttack so a lock taken at the hit tick is applied the same tick, and a
        // finished attack releases it.
        applyAttackRotationLock();

        // 形态1血量低于最大值 10% 时开始变身。
        if (this.getForm() == FORM_1 && this.m_21223_() > 0.0F && this.m_21223_() < this.m_21233_() * TRANSFORM_HEALTH_THRESHOLD) {
            startTransform();
        }
    }

    /**
     * With the timer set to 0 by triggerShockwave, the first pulse fires on the next tick, then
     * every 3 ticks: relative ticks 1, 4 and 7 for three pulses.
     */
    private void tickShockwave() {
        if (shockwaveCooldown > 0) {
            shockwaveCooldown--;
        }

        if (shockwavePulsesRemaining <= 0) {
            return;
        }

        shockwavePulseTimer--;
        if (shockwavePulseTimer <= 0) {
            spawnShockwaveParticle();
            shockwavePulsesRemaining--;
            shockwavePulseTimer = SHOCKWAVE_PULSE_INTERVAL;
        }
    }

    /**
     * The window is measured from the previous hit, not from the first; hits at ticks 100, 130 and
     * 180 reach the threshold, because each gap is at most 60.
     */
    private void onHurtForShockwave() {
        int now = this.f_19797_;
        if (now - lastShockwaveHurtTick > SHOCKWAVE_HIT_WINDOW_TICKS) {
            shockwaveHitCount = 0;
        }
        lastShockwaveHurtTick = now;

        // Hits during cooldown do not accumulate, so a new shockwave needs three fresh hits after
        // the cooldown ends.
        if (shockwaveCooldown > 0) {
            shockwaveHitCount = 0;
            return;
        }

        shockwaveHitCount++;
        if (shockwaveHitCount >= SHOCKWAVE_HIT_THRESHOLD) {
            triggerShockwave();
        }
    }

    private void triggerShockwave() {
        shockwaveHitCount = 0;
        shockwaveCooldown = SHOCKWAVE_COOLDOWN_TICKS;
        shockwavePulsesRemaining = SHOCKWAVE_PULSE_COUNT;
        shockwavePulseTimer = 0;
    }

    /**
     * Called once per pulse, so each entity in range can be damaged and knocked back up to three
     * times per shockwave.
     */
    private void performShockwaveKnockback() {
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }

        // Half the attack attribute; at the base 18 this is 9 per pulse.
        float shockDamage = (float) (this.m_21133_(Attributes.f_22281_) * SHOCKWAVE_DAMAGE_MULTIPLIER);
        // The box is only a coarse query; the loop below trims it to a horizontal circle of radius
        // 8 and a vertical band of 4 from the feet.
        AABB hurtBox = this.m_20191_().m_82377_(SHOCKWAVE_RADIUS, SHOCKWAVE_VERTICAL_RANGE, SHOCKWAVE_RADIUS);
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, hurtBox)) {
            if (entity == this || entity instanceof ThunderRexEntity || !entity.m_6084_()) {
                continue;
            }

            double dx = entity.m_20185_() - this.m_20185_();
            double dz = entity.m_20189_() - this.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > SHOCKWAVE_RADIUS || Math.abs(entity.m_20186_() - this.m_20186_()) > SHOCKWAVE_VERTICAL_RANGE) {
                continue;
            }

            // An entity standing exactly on the centre gets the look direction instead, and if
            // that is vertical it falls back to +z, so the division below never uses zero.
            if (dist < 0.0001) {
                Vec3 look = this.m_20154_();
                dx = look.f_82479_;
                dz = look.f_82481_;
                dist = Math.sqrt(dx * dx + dz * dz);
            }
            if (dist < 0.0001) {
                dx = 0.0;
                dz = 1.0;
                dist = 1.0;
            }

            // Same sequence as in performAreaAttack: the field is set to 0, then damage, then
            // knockback along the negated unit horizontal offset plus a fixed upward push.
            entity.f_19802_ = 0;
            entity.m_6469_(this.m_269291_().m_269333_(this), shockDamage);
            entity.m_147240_(SHOCKWAVE_KNOCKBACK_STRENGTH, -dx / dist, -dz / dist);
            entity.m_5997_(0.0, SHOCKWAVE_LIFT, 0.0);
        }
    }

    private void spawnShockwaveParticle() {
        if (this.m_9236_() instanceof ServerLevel level) {
            double y = this.m_20186_() + this.m_20206_() * 0.5;
            level.m_8767_(ParticleInit.THUNDER_SHOCKWAVE_PARTICLE.get(),
                    this.m_20185_(), y, this.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0);
            level.m_6263_(null, this.m_20185_(), y, this.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5F, 0.7F);
            performShockwaveKnockback();
        }
    }

    /**
     * Reads the synced yaw so server and client hold the same facing; uses super.m_146922_ to get
     * past the override's attack gate, then copies the yaw into each other field set below.
     */
    private void lockBodyRotation() {
        float lockedYaw = this.f_19804_.m_135370_(DATA_LOCKED_YAW);
        super.m_146922_(lockedYaw);
        this.f_19859_ = lockedYaw;
        this.m_5616_(lockedYaw);
        this.f_20886_ = lockedYaw;
        this.f_20883_ = lockedYaw;
        this.f_20884_ = lockedYaw;
    }

    @Override
    public void m_146922_(float yaw) {
        // While an attack lock is active on the server, outside yaw writes such as goal or look
        // control turning are dropped; this class writes through super to bypass it.
        if (!this.m_9236_().f_46443_ && this.attackRotationLocked) {
            return;
        }
        super.m_146922_(yaw);
    }

    private void faceAttackTarget() {
        if (this.m_9236_().f_46443_) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // The angle from Mth.m_14136_(dz, dx) is converted to degrees and shifted by 90; this
        // matches isInsideAttackBox, where yaw 0 faces +z.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        super.m_146922_(yaw);
        this.m_5616_(yaw);
    }

    private float getAttackMoveSpeed() {
        return (float) (this.m_21133_(Attributes.f_22279_) * ATTACK_MOVE_SPEED_MULTIPLIER);
    }

    /**
     * Re-applies the held yaw each tick through super, since the override alone only blocks other
     * writers.
     */
    private void applyAttackRotationLock() {
        if (this.m_9236_().f_46443_) return;
        if (!isAttacking()) {
            attackRotationLocked = false;
            return;
        }
        if (attackRotationLocked) {
            super.m_146922_(attackLockedYaw);
        }
    }

    private void clearHorizontalMovement() {
        Vec3 motion = this.m_20184_();
        this.m_20334_(0.0, motion.f_82480_, 0.0);
    }

    /**
     * Movement input is replaced by the entity's own rules: none while transforming, standing
     * still after the hit in form 2, and otherwise a forward lunge along its facing during
     * attacks.
     */
    @Override
    public void m_7023_(Vec3 direction) {
        if (isTransforming()) {
            // 变身期间禁止所有移动：清除水平移动，只保留重力与碰撞。
            super.m_7023_(Vec3.f_82478_);
            clearHorizontalMovement();
            return;
        }

        if (!this.m_9236_().f_46443_ && isAttacking()) {
            // Horizontal motion is cleared before and after the parent call so neither leftover
            // momentum nor the parent's movement shifts the locked form-2 body.
            if (isForm2() && attackRotationLocked) {
                clearHorizontalMovement();
                super.m_7023_(Vec3.f_82478_);
                clearHorizontalMovement();
                return;
            }
            if (!attackRotationLocked) {
                faceAttackTarget();
            }
            clearHorizontalMovement();
            // Lunge speed is the speed attribute times 0.8; with base 0.35 that is 0.28 in form 1
            // and 0.378 in form 2 with the 1.35 modifier.
            this.m_7910_(getAttackMoveSpeed());
            // Input (0, 0, 1) pushes straight forward, so form 1 keeps sliding along the locked
            // yaw after its hit tick.
            super.m_7023_(new Vec3(0.0, 0.0, 1.0));
            return;
        }

        super.m_7023_(direction);
    }

    @Override
    public boolean m_6094_() {
        return !isTransforming() && super.m_6094_();
    }

    /** 无论形态1还是形态2，这些击杀来源都会直接导致死亡。 */
    private static boolean isUnavoidableKill(DamageSource source) {
        // These two types skip the transformation immunity, the form-1 damage caps and the
        // 1-health floor on death.
        return source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isTransforming() && !isUnavoidableKill(source)) {
            // 变身期间无敌（除了无法避免的击杀来源），也不更新攻击目标。
            return false;
        }

        // Targeting is updated before the hurt is applied, so even a hit that deals nothing
        // redirects aggression toward the attacker.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker && attacker != this && !(attacker instanceof ThunderRexEntity)) {
            this.m_6710_(attacker);
        }

        if (!this.m_9236_().f_46443_ && this.getForm() == FORM_1 && !isTransforming() && !isUnavoidableKill(source)) {
            // 形态1单次伤害最多把血量扣到 1 HP。
            float cap = Math.max(0.0F, this.m_21223_() - 1.0F);
            amount = Math.min(amount, cap);
        }

        boolean hurt = super.m_6469_(source, amount);

        if (hurt && !this.m_9236_().f_46443_) {
            onHurtForShockwave();
        }

        // 受伤后形态1血量低于 10% 时开始变身。
        if (hurt && !this.m_9236_().f_46443_ && this.getForm() == FORM_1 && !isTransforming()
                && this.m_21223_() > 0.0F && this.m_21223_() < this.m_21233_() * TRANSFORM_HEALTH_THRESHOLD) {
            startTransform();
        }

        return hurt;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Cancelling death in form 1 keeps the entity alive at 1 health; the parent's death
        // handling runs only for form 2 or unavoidable sources.
        if (!this.m_9236_().f_46443_ && this.getForm() == FORM_1 && source != null && !isUnavoidableKill(source)) {
            // 形态1不会直接死亡：保留 1 HP 并开始变身；无法避免的击杀来源除外。
            this.m_21153_(1.0F);
            startTransform();
            return;
        }

        super.m_6667_(source);
    }

    /**
     * Applies the resolved damage with two limits: a 1-health floor for form 1 via
     * preserveOneHealth, and a per-hit loss cap while the shockwave is ready.
     */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Captured before the parent call because the counters can change during it.
        boolean capShockwaveDamage = shockwaveCooldown <= 0 && !isUnavoidableKill(source);
        float healthBeforeHurt = this.m_21223_();
        boolean preserveForm1 = this.getForm() == FORM_1 && !isTransforming() && !isUnavoidableKill(source);
        if (preserveForm1) {
            preserveOneHealth = true;
            // The finally block clears the flag even if the parent call throws, so later health
            // writes are not floored.
            try {
                super.m_6475_(source, amount);
            } finally {
                preserveOneHealth = false;
            }
        } else {
            super.m_6475_(source, amount);
        }
        if (capShockwaveDamage && healthBeforeHurt > 0.0F) {
            // At 150 health, a hit taking health to 100 is raised back to 130; in form 1 the floor
            // is never below 1.
            float minimumHealth = healthBeforeHurt - SHOCKWAVE_COUNTED_DAMAGE_CAP;
            if (this.getForm() == FORM_1) {
                minimumHealth = Math.max(1.0F, minimumHealth);
            }
            if (this.m_21223_() < minimumHealth) {
                this.m_21153_(minimumHealth);
            }
        }
    }

    /**
     * 形态1结算伤害期间 preserveOneHealth 置位，此时写入的血量不低于 1 HP。
     */
    @Override
    public void m_21153_(float health) {
        // Raises only writes below 1; higher values and writes while the flag is clear pass
        // through untouched.
        if (preserveOneHealth && health < 1.0F) {
            health = 1.0F;
        }
        super.m_21153_(health);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // 带有该伤害类型标签的伤害一律免疫。
        if (source.m_269533_(DamageTypeTags.f_268725_)) {
            return true;
        }
        // 变身期间免疫一切伤害
        if (isTransforming() && !isUnavoidableKill(source)) {
            return true;
        }
        return super.m_6673_(source);
    }

    @Override
    public boolean m_5825_() {
        // 免疫火焰。
        return true;
    }

    @Override
    public void m_7311_(int ticks) {
        // 不会被点燃。
        super.m_7311_(0);
    }

    /**
     * Guards make repeat calls harmless: only a live form-1 entity on the server that is not yet
     * transforming can start.
     */
    private void startTransform() {
        if (this.m_9236_().f_46443_ || !this.m_6084_() || this.getForm() != FORM_1 || isTransforming()) {
            return;
        }

        // Any attack in progress is cancelled and both cooldowns cleared, so form 2 can attack
        // right after transforming.
        attackRotationLocked = false;
        setAttacking(false);
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, ATTACK_TYPE_NONE);
        attackTimer = 0;
        attackCooldown = 0;
        scratchCooldown = 0;

        transformTicks = TRANSFORM_DURATION_TICKS;

        // The current yaw is written to synced data so both sides hold the same facing for the
        // whole transformation.
        this.f_19804_.m_135381_(DATA_LOCKED_YAW, this.m_146908_());
        this.f_19804_.m_135381_(DATA_TRANSFORMING, true);
        lockBodyRotation();
        this.m_21573_().m_26573_();
        this.m_7910_(0.0F);
        Vec3 motion = this.m_20184_();
        this.m_20334_(0.0, motion.f_82480_, 0.0);
        this.m_5496_(SoundEvents.f_12090_, 1.5F, 0.7F);
    }

    private void finishTransforming() {
        if (!this.m_6084_()) {
            return;
        }

        // The form must be set before applyFormSpeedModifier, which reads isForm2 to choose the
        // multiplier.
        this.f_19804_.m_135381_(DATA_TRANSFORMING, false);
        this.f_19804_.m_135381_(DATA_FORM, FORM_2);
        // 形态2拥有 1.35x 移速，作为属性修饰符注册（MULTIPLY_TOTAL）。
        applyFormSpeedModifier();
        this.m_21153_(this.m_21233_());
        this.m_5496_(SoundEvents.f_12090_, 1.2F, 1.1F);
    }

    /**
     * Keeps at most one form modifier: removed when the multiplier is 1, left alone when its
     * amount already equals the target, otherwise replaced.
     */
    private void applyFormSpeedModifier() {
        AttributeInstance movementSpeed = this.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        double multiplier = isForm2() ? FORM_2_SPEED_MULTIPLIER : FORM_1_SPEED_MULTIPLIER;
        // The modifier amount is the multiplier minus one: 0.35 for form 2, 0 for form 1.
        double desired = multiplier - 1.0;
        AttributeModifier existing = movementSpeed.m_22111_(FORM_SPEED_MODIFIER_ID);
        if (Math.abs(desired) < 1.0E-6) {
            if (existing != null) {
                movementSpeed.m_22120_(FORM_SPEED_MODIFIER_ID);
            }
            return;
        }
        if (existing != null && Math.abs(existing.m_22218_() - desired) <= 1.0E-6) {
            return;
        }
        if (existing != null) {
            movementSpeed.m_22120_(FORM_SPEED_MODIFIER_ID);
        }
        movementSpeed.m_22118_(new AttributeModifier(
                FORM_SPEED_MODIFIER_ID, FORM_SPEED_MODIFIER_NAME, desired, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public int getForm() {
        return this.f_19804_.m_135370_(DATA_FORM);
    }

    public boolean isForm2() {
        return getForm() == FORM_2;
    }

    public boolean isTransforming() {
        return this.f_19804_.m_135370_(DATA_TRANSFORMING);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    public int getAttackType() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
    }

    public boolean isScratching() {
        return getAttackType() == ATTACK_TYPE_SCRATCH;
    }

    public boolean isScratching2() {
        return getAttackType() == ATTACK_TYPE_SCRATCH_2;
    }

    private boolean hasLivingTarget() {
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_();
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_ATTACKING, attacking);
    }

    /**
     * Each entry point repeats the server, transformation, attacking and cooldown checks so it can
     * be called directly.
     */
    public void startAttack() {
        if (this.m_9236_().f_46443_ || isTransforming() || isAttacking() || attackCooldown > 0) {
            return;
        }
        beginAttack(ATTACK_TYPE_ATTACK);
    }

    public void startScratch() {
        if (this.m_9236_().f_46443_ || getForm() != FORM_1 || isTransforming() || isAttacking() || scratchCooldown > 0) {
            return;
        }
        beginAttack(ATTACK_TYPE_SCRATCH);
    }

    public void startScratch2() {
        if (this.m_9236_().f_46443_ || getForm() != FORM_2 || isTransforming() || isAttacking() || scratchCooldown > 0) {
            return;
        }
        beginAttack(ATTACK_TYPE_SCRATCH_2);
    }

    /**
     * Prefers the main attack; only while it cools down does it fall back to the scratch of the
     * current form, if the scratch cooldown is zero.
     */
    public void tryStartAttack() {
        if (this.m_9236_().f_46443_ || isTransforming() || isAttacking()) {
            return;
        }
        if (attackCooldown <= 0) {
            startAttack();
        } else if (scratchCooldown <= 0) {
            if (getForm() == FORM_1) {
                startScratch();
            } else if (getForm() == FORM_2) {
                startScratch2();
            }
        }
    }

    private void beginAttack(int attackType) {
        if (this.m_9236_().f_46443_ || isTransforming() || isAttacking()) {
            return;
        }

        // The lock is cleared here and set again at the hit tick, so the body tracks the target
        // during the wind-up.
        attackRotationLocked = false;
        attackLockedYaw = this.m_146908_();
        this.m_21573_().m_26573_();
        faceAttackTarget();
        attackTimer = 0;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, attackType);
        // Set before DATA_ATTACKING so the client sees the new sequence when it starts the attack
        // animation.
        this.f_19804_.m_135381_(DATA_ATTACK_SEQUENCE, this.f_19804_.m_135370_(DATA_ATTACK_SEQUENCE) + 1);
        setAttacking(true);
        this.m_5496_(SoundEvents.f_12357_, 1.5F, 0.55F + this.f_19796_.m_188501_() * 0.1F);
    }

    /**
     * Form-1 main attack: hit at tick 11, end at 23, then a 20-tick attackCooldown; a form-1
     * scratch hits at 11 and 14.
     */
    private void tickAttack() {
        if (!attackRotationLocked) {
            faceAttackTarget();
        }
        attackTimer++;
        int hitTick = getAttackHitTick();

        // The yaw at the moment of the hit becomes the locked facing for the rest of the attack.
        if (attackTimer == hitTick) {
            float hitYaw = this.m_146908_();
            performAreaAttack();
            attackLockedYaw = hitYaw;
            attackRotationLocked = true;
            applyAttackRotationLock();
        } else if ((isScratching() || isScratching2()) && attackTimer == hitTick + SCRATCH_EXTRA_HIT_DELAY) {
            performAreaAttack();
        }

        if (attackTimer >= getAttackDuration()) {
            // The type is read before being reset to NONE, since the cooldown chosen depends on
            // it.
            int finishedType = getAttackType();
            boolean wasForm2 = isForm2();
            attackTimer = 0;
            attackRotationLocked = false;
            setAttacking(false);
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, ATTACK_TYPE_NONE);
            if (finishedType == ATTACK_TYPE_SCRATCH) {
                scratchCooldown = FORM_1_ATTACK_COOLDOWN;
            } else if (finishedType == ATTACK_TYPE_SCRATCH_2) {
                scratchCooldown = FORM_2_ATTACK_COOLDOWN;
            } else {
                attackCooldown = wasForm2 ? FORM_2_ATTACK_COOLDOWN : FORM_1_ATTACK_COOLDOWN;
            }
        }
    }

    private int getAttackDuration() {
        return isForm2() ? FORM_2_ATTACK_DURATION : FORM_1_ATTACK_DURATION;
    }

    private int getAttackHitTick() {
        return isForm2() ? FORM_2_ATTACK_HIT_TICK : FORM_1_ATTACK_HIT_TICK;
    }

    /**
     * 盒型近战伤害：对朝向一侧一定范围内的生物造成等同攻击力的伤害。
     */
    private void performAreaAttack() {
        // Damage is the full attack attribute; the box shape depends on the attack type.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        double forward;
        double halfWidth;
        if (isScratching()) {
            forward = SCRATCH_BOX_FORWARD;
            halfWidth = SCRATCH_BOX_HALF_WIDTH;
        } else if (isScratching2()) {
            forward = SCRATCH_2_BOX_FORWARD;
            halfWidth = SCRATCH_2_BOX_HALF_WIDTH;
        } else {
            forward = ATTACK_BOX_FORWARD;
            halfWidth = ATTACK_BOX_HALF_WIDTH;
        }
        double halfHeight = ATTACK_BOX_HALF_HEIGHT;
        float damage = (float) this.m_21133_(Attributes.f_22281_);

        // A square of side forward + halfWidth around the body holds the rotated box at any yaw,
        // e.g. 8.25 for the main attack.
        double half = forward + halfWidth;
        AABB searchBox = this.m_20191_().m_82377_(half, halfHeight + 1.0, half);
        for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, searchBox)) {
            if (target == this || target instanceof ThunderRexEntity || !target.m_6084_()) continue;
            if (!isInsideAttackBox(target, forward, halfWidth, halfHeight)) continue;
            target.f_19802_ = 0;
            target.m_6469_(this.m_269291_().m_269333_(this), damage);
            // Status effects apply only to targets still alive after the hit.
            if (!target.m_6084_()) continue;
            if (isScratching() || isScratching2()) {
                // 抓击施加雷击侵蚀效果。
                ElectricalErosionScarsEffect.applyTo(target);
            } else if (isForm2() && getAttackType() == ATTACK_TYPE_ATTACK) {
                // 形态2普通攻击施加雷毒效果。
                ThunderPoisonEffect.applyTo(target);
            }
        }

        // Particles and sound play on every call, even when nothing was hit.
        spawnAttackParticles(serverLevel, forward, halfWidth, halfHeight);
        this.m_5496_(SoundEvents.f_12089_, 1.0F, 1.2F);
    }

    private boolean isInsideAttackBox(LivingEntity target, double forward, double halfWidth, double halfHeight) {
        // 用目标包围盒而非目标中心点来判定，避免目标身材差异造成漏判。
        // 将目标包围盒转换到以怪物为原点、与怪物同向的局部坐标后，做分离轴重叠测试。
        AABB t = target.m_20191_();

        // 目标包围盒中心相对怪物位置（世界空间）
        double cx = (t.f_82288_ + t.f_82291_) * 0.5 - this.m_20185_();
        double cy = (t.f_82289_ + t.f_82292_) * 0.5 - this.m_20186_();
        double cz = (t.f_82290_ + t.f_82293_) * 0.5 - this.m_20189_();

        // Yaw 0 gives forward (0, 1) along +z and right (-1, 0); a target centred 3 ahead and 0.6
        // wide has localF 3 and projected half-length 0.3, so it lies inside the box [0, 6].
        double yaw = Math.toRadians(this.m_146908_());
        // 局部坐标轴：fx = 水平前进轴，rx = 水平右轴（与粒子一致）。
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);

        // 目标中心在局部坐标系中的位置
        double localF = cx * fx + cz * fz;
        double localR = cx * rx + cz * rz;
        // Vertical offset is taken from the monster's feet, so the box spans 4 below to 4 above
        // the feet.
        double localY = cy; // 怪物局部坐标系中 Y 轴与世界一致

        // 目标包围盒在局部轴上的投影半宽（按各轴的绝对余弦加权半尺寸）
        double halfZulX = 0.5 * (t.m_82362_() * Math.abs(fx) + t.m_82385_() * Math.abs(fz));
        double halfZulZ = 0.5 * (t.m_82362_() * Math.abs(rx) + t.m_82385_() * Math.abs(rz));
        double halfY = 0.5 * t.m_82376_();

        // 包围盒与攻击箱（[0,forward] x [-halfWidth,halfWidth] x [-halfHeight,halfHeight]）分离轴重叠测试。
        if (localF + halfZulX < 0.0 || localF - halfZulX > forward) return false;
        if (Math.abs(localR) - halfZulZ > halfWidth) return false;
        if (Math.abs(localY) - halfY > halfHeight) return false;
        return true;
    }

    /**
     * Scatters 48 particles uniformly over the same oriented box used for hits, so the effect
     * shows the actual reach.
     */
    private void spawnAttackParticles(ServerLevel level, double forward, double halfWidth, double halfHeight) {
        double yaw = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        for (int i = 0; i < 48; i++) {
            double dist = this.f_19796_.m_188500_() * forward;
            double side = (this.f_19796_.m_188500_() - 0.5) * halfWidth * 2.0;
            double h = (this.f_19796_.m_188500_() - 0.5) * halfHeight * 2.0;
            double x = this.m_20185_() + fx * dist + rx * side;
            double y = this.m_20186_() + h;
            double z = this.m_20189_() + fz * dist + rz * side;
            level.m_8767_(ParticleInit.PURPLE_ELECTRIC_CURRENT_PARTICLE.get(), x, y, z, 1, 0.25, 0.25, 0.25, 0.02);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource ds) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    protected float m_6121_() {
        return 1.5F;
    }

    @Override
    public float m_6100_() {
        return 0.7F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 400;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(NBT_FORM, this.getForm());
        tag.m_128405_(NBT_ATTACK_COOLDOWN, attackCooldown);
        tag.m_128405_(NBT_SCRATCH_COOLDOWN, scratchCooldown);
        tag.m_128405_(NBT_SHOCKWAVE_COOLDOWN, shockwaveCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any stored form other than 2 reads back as form 1; the speed modifier is reapplied right
        // after so it matches the loaded form.
        if (tag.m_128441_(NBT_FORM)) {
            this.f_19804_.m_135381_(DATA_FORM, tag.m_128451_(NBT_FORM) == FORM_2 ? FORM_2 : FORM_1);
        }
        applyFormSpeedModifier();
        // Transformation state and timers are not stored, so a reloaded entity always starts out
        // not transforming.
        if (tag.m_128441_(NBT_ATTACK_COOLDOWN)) {
            attackCooldown = tag.m_128451_(NBT_ATTACK_COOLDOWN);
        }
        if (tag.m_128441_(NBT_SCRATCH_COOLDOWN)) {
            scratchCooldown = tag.m_128451_(NBT_SCRATCH_COOLDOWN);
        }
        if (tag.m_128441_(NBT_SHOCKWAVE_COOLDOWN)) {
            shockwaveCooldown = tag.m_128451_(NBT_SHOCKWAVE_COOLDOWN);
        }
    }

    public boolean m_6785_(double distance) {
        // 远离玩家时不会被移除。
        return false;
    }

    static class ThunderRexMoveControl extends MoveControl {
        private final ThunderRexEntity rex;

        ThunderRexMoveControl(ThunderRexEntity rex) {
            super(rex);
            this.rex = rex;
        }

        @Override
        protected float m_24991_(float sourceAngle, float targetAngle, float maxTurn) {
            // The cap only lowers maxTurn; during attacks and transformation the parent value
            // passes through unchanged.
            if (!rex.isAttacking() && !rex.isTransforming()) {
                maxTurn = Math.min(maxTurn, MAX_MOVING_TURN_PER_TICK);
            }
            return super.m_24991_(sourceAngle, targetAngle, maxTurn);
        }
    }

    static class ThunderRexAttackGoal extends MeleeAttackGoal {
        private final ThunderRexEntity rex;

        ThunderRexAttackGoal(ThunderRexEntity rex, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(rex, speedModifier, followingTargetEvenIfNotSeen);
            this.rex = rex;
        }

        @Override
        public boolean m_8036_() {
            return !rex.isTransforming() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // 攻击动作进行中保持运行；变身期间终止。
            if (rex.isAttacking()) {
                return true;
            }
            return !rex.isTransforming() && super.m_8045_();
        }

        @Override
        public void m_8037_() {
            // 攻击动作进行中不执行追击移动。
            if (rex.isAttacking()) {
                rex.m_21573_().m_26573_();
                return;
            }
            super.m_8037_();
        }

        @Override
        public void m_8041_() {
            rex.m_21573_().m_26573_();
            super.m_8041_();
        }

        @Override
        protected void m_6739_(LivingEntity target, double distanceToTargetSqr) {
            if (rex.isTransforming() || rex.isAttacking()) {
                return;
            }

            // Line of sight is required, so a target behind a wall inside 6 blocks does not
            // trigger an attack.
            if (!rex.m_142582_(target)) {
                return;
            }

            if (distanceToTargetSqr <= ATTACK_TRIGGER_RANGE * ATTACK_TRIGGER_RANGE) {
                rex.tryStartAttack();
            }
        }

        /**
         * Returns 36, the same squared range as the distance check above, whatever the target's
         * size.
         */
        @Override
        protected double m_6639_(LivingEntity entity) {
            return ATTACK_TRIGGER_RANGE * ATTACK_TRIGGER_RANGE;
        }
    }
}
