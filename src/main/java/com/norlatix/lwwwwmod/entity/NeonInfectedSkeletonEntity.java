/*
 * Server-driven combat mob with GeckoLib animation. The server runs a timed action state machine
 * with two melee swings, an arrow-volley skill and a dash-mode strike, and publishes the current
 * action, the dash flag and the moving flag through three synced data entries. The client half of
 * the tick only watches the synced action value and triggers the matching one-shot animation when
 * it changes, while the base controller picks dash, move or idle from the other two flags. Combat
 * is entered through the public start methods: each one checks the target, beginAction stamps the
 * action, tickAction applies the hit at a fixed tick, and endAction sets cooldowns and may roll
 * entry into a timed dash mode.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedSkeletonCombatGoal;
import com.norlatix.lwwwwmod.entity.projectile.WindSpiritArrowEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonInfectedSkeletonEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation DASH_ANIMATION = RawAnimation.begin().thenLoop("dash");
    /**
     * Action ids stored in DATA_ACTION_TYPE, where 0 means idle. The client branch of m_8119_ maps
     * 1 to 4 to trigger names, so a new id needs a case both there and in tickAction.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ATTACK1 = 1;
    private static final int ACTION_ATTACK2 = 2;
    private static final int ACTION_SKILL1 = 3;
    private static final int ACTION_ATTACK_DASH = 4;
    private static final RawAnimation ATTACK1_ANIMATION = RawAnimation.begin().then("attack1", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ATTACK2_ANIMATION = RawAnimation.begin().then("attack2", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SKILL1_ANIMATION = RawAnimation.begin().then("skill1", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ATTACK_DASH_ANIMATION = RawAnimation.begin().then("attack_dash", Animation.LoopType.PLAY_ONCE);
    /**
     * Durations and hit ticks count calls to tickAction from beginAction. For example, attack1
     * lands on tick 10 of 26, attack2 on tick 7 of 22, and the dash strike on tick 6 of 15.
     */
    private static final int ATTACK1_DURATION = 26;
    private static final int ATTACK1_HIT_TICK = 10;
    private static final int ATTACK2_DURATION = 22;
    private static final int ATTACK2_HIT_TICK = 7;
    private static final int ATTACK_DASH_DURATION = 15;
    private static final int ATTACK_DASH_HIT_TICK = 6;
    /**
     * Skill timeline: the bow sound plays on tick 28, and volleys fire while (ticks - 38) is a
     * multiple of 3 and fewer than 3 have fired, which is ticks 38, 41 and 44. The cast ends at
     * 50, giving up to 9 arrows.
     */
    private static final int SKILL_DURATION = 50;
    private static final int SKILL_BOW_SOUND_TICK = 28;
    private static final int SKILL_VOLLEY_DELAY_TICKS = 10;
    private static final int SKILL_VOLLEY_START_TICK = 38;
    private static final int SKILL_VOLLEY_INTERVAL = 3;
    private static final int SKILL_VOLLEY_COUNT = 3;
    private static final int ARROWS_PER_VOLLEY = 3;
    /**
     * Half-widths of the attack cube centered at mid-height. 1.5 gives a 3-block cube for the
     * normal swings, and 2.25 gives a 4.5-block cube for the dash strike.
     */
    private static final double ATTACK_BOX_HALF_SIZE = 1.5D;
    private static final double DASH_ATTACK_BOX_HALF_SIZE = 2.25D;
    private static final float AREA_DAMAGE = 5.0F;
    private static final float DASH_AREA_DAMAGE = 16.0F;
    private static final double DASH_ATTACK_RANGE_SQR = 20.25D;
    private static final float ARROW_BASE_DAMAGE = 5.0F;
    private static final float ARROW_SPEED = 1.6F;
    private static final float DASH_FALLBACK_ARROW_INACCURACY = 4.0F;
    /**
     * Random volley origins sit 1.5 to 5.5 blocks horizontally from the target and 2 to 6 blocks
     * above the target's y plus its height.
     */
    private static final double SHOOT_POINT_MIN_RADIUS = 1.5D;
    private static final double SHOOT_POINT_RADIUS_RANGE = 4.0D;
    private static final double SHOOT_POINT_MIN_HEIGHT = 2.0D;
    private static final double SHOOT_POINT_HEIGHT_RANGE = 4.0D;
    private static final float SKILL_ARROW_INACCURACY = 25.0F;
    /**
     * Ranges are kept squared: 9.0 is 3 blocks for melee, 25.0 is 5 for the skill and 2.89 is 1.7
     * for a hit. The dash range above, 20.25, is 4.5 blocks.
     */
    private static final double MELEE_RANGE_SQR = 9.0D;
    private static final double SKILL_RANGE_SQR = 25.0D;
    private static final double ATTACK_HIT_RANGE_SQR = 2.8899999999999997D;
    /**
     * Cooldowns in ticks. Every finished action blocks new ones for 5, and a finished skill also
     * blocks the skill for 10.
     */
    private static final int ACTION_COOLDOWN = 5;
    private static final int SKILL_COOLDOWN = 10;
    /**
     * Dash mode has a 30% chance to start after a non-dash action ends and lasts up to 600 ticks.
     * It is followed by 1000 ticks of cooldown that only count down outside dash. Strikes start 20
     * ticks in and repeat no sooner than 40 ticks apart.
     */
    private static final float DASH_PROC_CHANCE = 0.3F;
    private static final int DASH_DURATION = 600;
    private static final int DASH_COOLDOWN = 1000;
    private static final int DASH_FIRST_ATTACK_DELAY = 20;
    private static final int DASH_ATTACK_INTERVAL = 40;
    private static final float MAX_DASH_TURN_DEGREES = 45.0F;
    /**
     * The server writes these synced entries and the client's animation logic reads them; their
     * defaults are set in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> IS_MOVING = SynchedEntityData.m_135353_(NeonInfectedSkeletonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_DASHING = SynchedEntityData.m_135353_(NeonInfectedSkeletonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ACTION_TYPE = SynchedEntityData.m_135353_(NeonInfectedSkeletonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server-side copy of the running action, kept alongside DATA_ACTION_TYPE by beginAction and
     * endAction; isBusy reads the synced value instead.
     */
    private int actionType = ACTION_NONE;
    private int actionTicks = 0;
    private int actionCooldown = 0;
    private int skillCooldown = 0;
    /**
     * Volleys already fired in the current cast, compared against SKILL_VOLLEY_COUNT.
     */
    private int skillVolleys = 0;
    /**
     * Makes each swing's hit apply once even though the hit-tick check uses >= and stays true on
     * later ticks.
     */
    private boolean actionHitDone = false;
    /**
     * Client-only memory of the last action value seen, so an animation is triggered once per
     * change rather than every tick.
     */
    private int lastSyncedActionType = ACTION_NONE;
    private int dashTicks = 0;
    private int dashCooldown = 0;
    private int dashAttackCooldown = 0;
    /**
     * Yaw from the previous dash tick. When hasLastDashYaw is false there is nothing to clamp
     * against yet.
     */
    private float lastDashYaw = 0.0F;
    private boolean hasLastDashYaw = false;
    /**
     * Horizontal position at the previous call to updateMovingState. movingInitialized skips the
     * first comparison, so a fresh entity does not read as having moved from 0,0.
     */
    private double lastX;
    private double lastZ;
    private boolean movingInitialized = false;

    public NeonInfectedSkeletonEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 10;
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 0.0D);
    }

    /**
     * Registers the three synced entries with their defaults: not moving, not dashing and
     * ACTION_NONE.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_DASHING, false);
        this.f_19804_.m_135372_(DATA_ACTION_TYPE, 0);
    }

    /**
     * Movement goals go in f_21345_ and targeting goals in f_21346_, with a lower number meaning
     * higher priority. The combat goal outranks strolling and looking. Retaliating against an
     * attacker outranks hunting players, then villagers, then iron golems.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new NeonInfectedSkeletonCombatGoal(this, 1.0D));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Looping body animation picked each frame, with dash taking precedence over moving and
        // moving over idle. The 5 is the controller's transition length.
        controllers.add(new AnimationController<NeonInfectedSkeletonEntity>(this, "base_controller", 5, state -> {
            if (this.f_19804_.m_135370_(DATA_DASHING)) {
                state.setAnimation(DASH_ANIMATION);
            } else if (this.f_19804_.m_135370_(IS_MOVING)) {
                state.setAnimation(MOVE_ANIMATION);
            } else {
                state.setAnimation(IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));
        // One-shot action layer with no transition time. Its predicate keeps it playing only while
        // an action is synced, and its trigger names must match those used in the client branch of
        // m_8119_.
        controllers.add(new AnimationController<NeonInfectedSkeletonEntity>(this, "action_controller", 0, this::actionPredicate)
                .triggerableAnim("attack1", ATTACK1_ANIMATION)
                .triggerableAnim("attack2", ATTACK2_ANIMATION)
                .triggerableAnim("skill1", SKILL1_ANIMATION)
                .triggerableAnim("attack_dash", ATTACK_DASH_ANIMATION));
    }

    private PlayState actionPredicate(AnimationState<NeonInfectedSkeletonEntity> state) {
        return this.f_19804_.m_135370_(DATA_ACTION_TYPE) != ACTION_NONE ? PlayState.CONTINUE : PlayState.STOP;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * On the server, order matters: cooldowns tick down first, then dash state, which may end dash
     * mode, then the running action. An action that ends this tick can therefore roll a dash that
     * is handled on the next tick.
     */
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // Client side: play the action animation whenever the synced action changes
            int currentAction = this.f_19804_.m_135370_(DATA_ACTION_TYPE);
            // Triggers only on a change. For example, going from 0 to 1 plays attack1 once, and
            // going back from 1 to 0 takes the default branch and stops the action controller.
            if (currentAction != this.lastSyncedActionType) {
                switch (currentAction) {
                    case ACTION_ATTACK1 -> this.triggerAnim("action_controller", "attack1");
                    case ACTION_ATTACK2 -> this.triggerAnim("action_controller", "attack2");
                    case ACTION_SKILL1 -> this.triggerAnim("action_controller", "skill1");
                    case ACTION_ATTACK_DASH -> this.triggerAnim("action_controller", "attack_dash");
                    default -> this.stopActionAnimation();
                }
                this.lastSyncedActionType = currentAction;
            }
            return;
        }

        if (this.actionCooldown > 0) {
            this.actionCooldown--;
        }
        if (this.skillCooldown > 0) {
            this.skillCooldown--;
        }
        if (this.dashAttackCooldown > 0) {
            this.dashAttackCooldown--;
        }
        // Dash ends early if the target is gone or dead; otherwise the turn clamp runs, one tick
        // is spent, and dash ends when the count reaches zero. dashCooldown only counts down while
        // not dashing.
        if (this.isDashing()) {
            LivingEntity target = this.m_5448_();
            if (target == null || !target.m_6084_()) this.exitDash();
            else {
                this.applyDashTurnLimit();
                this.dashTicks--;
                if (this.dashTicks <= 0) this.exitDash();
            }
        } else if (this.dashCooldown > 0) this.dashCooldown--;

        // Action progress and the moving flag are updated only on the server; the client sees them
        // through the synced entries.
        if (this.isBusy()) this.tickAction();
        this.updateMovingState();
    }

    // Limits how far the body can turn per tick while dashing
    private void applyDashTurnLimit() {
        // Example: last yaw 10 and current yaw 80 give a delta of 70, which exceeds 45, so both
        // rotations are set to 10 + 45 = 55 and 55 becomes the new reference. A change within ±45
        // is left alone but still stored.
        float currentYaw = this.m_146908_();
        if (this.hasLastDashYaw) {
            float delta = Mth.m_14177_(currentYaw - this.lastDashYaw);
            if (Math.abs(delta) > MAX_DASH_TURN_DEGREES) {
                currentYaw = this.lastDashYaw + Mth.m_14036_(delta, -MAX_DASH_TURN_DEGREES, MAX_DASH_TURN_DEGREES);
                this.m_146922_(currentYaw);
                this.m_5618_(currentYaw);
            }
        }
        this.lastDashYaw = currentYaw;
        this.hasLastDashYaw = true;
    }

    /**
     * Compares horizontal movement since the previous call. The 0.0001 threshold on squared
     * distance means more than 0.01 blocks per tick counts as moving: dx = 0.02 gives 0.0004,
     * which is above 0.0001. The synced flag is written only when its value changes.
     */
    private void updateMovingState() {
        if (!this.movingInitialized) {
            this.lastX = this.m_20185_();
            this.lastZ = this.m_20189_();
            this.movingInitialized = true;
            return;
        }
        double dx = this.m_20185_() - this.lastX;
        double dz = this.m_20189_() - this.lastZ;
        boolean moving = dx * dx + dz * dz > 0.0001D;
        if (moving != this.f_19804_.m_135370_(IS_MOVING)) this.f_19804_.m_135381_(IS_MOVING, moving);
        this.lastX = this.m_20185_();
        this.lastZ = this.m_20189_();
    }

    private void stopActionAnimation() {
        // The manager is looked up by entity id and may be null, in which case there is nothing to
        // stop. Only the controller named action_controller is stopped, so the base loop keeps
        // running.
        AnimatableManager<GeoAnimatable> manager = this.getAnimatableInstanceCache().getManagerForId(this.m_19879_());
        if (manager == null) return;
        for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
            if ("action_controller".equals(controller.getName())) {
                controller.stop();
                break;
            }
        }
    }

    /**
     * These checks read the synced entries, so they give the same answer on client and server.
     */
    public boolean isBusy() { return this.f_19804_.m_135370_(DATA_ACTION_TYPE) != ACTION_NONE; }
    public boolean isDashing() { return this.f_19804_.m_135370_(DATA_DASHING); }
    public boolean isCastingSkill() { return this.f_19804_.m_135370_(DATA_ACTION_TYPE) == ACTION_SKILL1; }
    /**
     * Melee and skill need the server side, a living entity, no dash mode, no running action and
     * an expired shared cooldown; the skill also needs its own cooldown to be clear. Dash strikes
     * instead require dash mode plus an expired strike interval.
     */
    public boolean canStartMeleeAttack() { return !this.m_9236_().f_46443_ && this.m_6084_() && !this.isDashing() && !this.isBusy() && this.actionCooldown <= 0; }
    public boolean canStartSkill() { return this.canStartMeleeAttack() && this.skillCooldown <= 0; }
    public boolean canStartDashAttack() { return !this.m_9236_().f_46443_ && this.m_6084_() && this.isDashing() && !this.isBusy() && this.actionCooldown <= 0 && this.dashAttackCooldown <= 0; }
    public double getMeleeRangeSqr() { return MELEE_RANGE_SQR; }
    public double getSkillRangeSqr() { return SKILL_RANGE_SQR; }
    public double getAttackHitRangeSqr() { return ATTACK_HIT_RANGE_SQR; }
    public double getDashAttackRangeSqr() { return DASH_ATTACK_RANGE_SQR; }
    public int getDashAttackCooldown() { return this.dashAttackCooldown; }

    /**
     * Rejects any type other than attack1 or attack2. It also rejects when there is no living,
     * non-friendly target; otherwise the action starts.
     */
    public void startMeleeAttack(int type) {
        if (!this.canStartMeleeAttack() || type != ACTION_ATTACK1 && type != ACTION_ATTACK2) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) return;
        this.beginAction(type);
    }

    /**
     * Resets skillVolleys because tickAction stops firing once it reaches SKILL_VOLLEY_COUNT;
     * without the reset, a second cast would launch nothing.
     */
    public void startSkill() {
        if (!this.canStartSkill()) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) return;
        this.skillVolleys = 0;
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.beginAction(ACTION_SKILL1);
    }

    /**
     * Uses the same target checks as melee. Because of canStartDashAttack, this does nothing
     * outside dash mode or during the 40-tick interval between strikes.
     */
    public void startDashAttack() {
        if (!this.canStartDashAttack()) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) return;
        this.beginAction(ACTION_ATTACK_DASH);
    }

    /**
     * Resets the per-action counters before publishing the type, so the first tickAction call sees
     * actionTicks 1 and a fresh hit flag.
     */
    private void beginAction(int type) {
        this.actionType = type;
        this.actionTicks = 0;
        this.actionHitDone = false;
        this.f_19804_.m_135381_(DATA_ACTION_TYPE, type);
    }

    /**
     * Each call advances actionTicks by one and handles the current action. An unrecognized type
     * ends at once through the default branch with ACTION_NONE, which still applies the shared
     * cooldown and the dash roll.
     */
    private void tickAction() {
        this.actionTicks++;
        switch (this.actionType) {
            case ACTION_ATTACK1 -> {
                if (!this.actionHitDone && this.actionTicks >= ATTACK1_HIT_TICK) {
                    this.actionHitDone = true;
                    this.doAreaDamage(ATTACK_BOX_HALF_SIZE, AREA_DAMAGE);
                }
                if (this.actionTicks >= ATTACK1_DURATION) this.endAction(ACTION_ATTACK1);
            }
            case ACTION_ATTACK2 -> {
                if (!this.actionHitDone && this.actionTicks >= ATTACK2_HIT_TICK) {
                    this.actionHitDone = true;
                    this.doAreaDamage(ATTACK_BOX_HALF_SIZE, AREA_DAMAGE);
                }
                if (this.actionTicks >= ATTACK2_DURATION) this.endAction(ACTION_ATTACK2);
            }
            case ACTION_SKILL1 -> {
                if (this.actionTicks == SKILL_BOW_SOUND_TICK) this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F);
                // Example: ticks 38, 41 and 44 satisfy (ticks - 38) % 3 == 0 and each raises
                // skillVolleys. At tick 47 the count is already 3, so nothing fires.
                if (this.skillVolleys < SKILL_VOLLEY_COUNT && this.actionTicks >= SKILL_VOLLEY_START_TICK && (this.actionTicks - SKILL_VOLLEY_START_TICK) % SKILL_VOLLEY_INTERVAL == 0) {
                    this.skillVolleys++;
                    this.shootArrowVolley();
                }
                if (this.actionTicks >= SKILL_DURATION) this.endAction(ACTION_SKILL1);
            }
            case ACTION_ATTACK_DASH -> {
                if (!this.actionHitDone && this.actionTicks >= ATTACK_DASH_HIT_TICK) {
                    this.actionHitDone = true;
                    // The dash strike counts how many targets actually took damage; a count of
                    // zero sends the fallback arrow instead.
                    int hitCount = this.doAreaDamage(DASH_ATTACK_BOX_HALF_SIZE, DASH_AREA_DAMAGE);
                    // Nothing in reach: fire a single arrow at the target instead
                    if (hitCount <= 0) this.shootFallbackArrow();
                }
                if (this.actionTicks >= ATTACK_DASH_DURATION) this.endAction(ACTION_ATTACK_DASH);
            }
            default -> this.endAction(ACTION_NONE);
        }
    }

    /**
     * Always clears the action, applies the 5-tick shared cooldown and syncs ACTION_NONE, and a
     * finished skill adds its 10-tick cooldown. After a dash strike only the 40-tick strike
     * interval is set and no dash roll happens. Any other finished action rolls for dash mode if
     * the mob is not already dashing.
     */
    private void endAction(int type) {
        this.actionType = ACTION_NONE;
        this.actionTicks = 0;
        this.actionHitDone = false;
        this.actionCooldown = ACTION_COOLDOWN;
        this.f_19804_.m_135381_(DATA_ACTION_TYPE, ACTION_NONE);
        if (type == ACTION_SKILL1) this.skillCooldown = SKILL_COOLDOWN;
        if (type == ACTION_ATTACK_DASH) {
            this.dashAttackCooldown = DASH_ATTACK_INTERVAL;
            return;
        }
        if (!this.isDashing()) this.rollDashProc();
    }

    /**
     * Rolls only when dash is off cooldown and a living target exists. A random float below 0.3
     * enters dash, so about 3 in 10 qualifying rolls succeed.
     */
    private void rollDashProc() {
        if (this.isDashing() || this.dashCooldown > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (this.m_217043_().m_188501_() < DASH_PROC_CHANCE) this.enterDash();
    }

    /**
     * Seeds lastDashYaw with the current yaw, so the first clamp compares against the direction
     * faced on entry. The first strike is held back by 20 ticks.
     */
    private void enterDash() {
        this.dashTicks = DASH_DURATION;
        this.dashAttackCooldown = DASH_FIRST_ATTACK_DELAY;
        this.lastDashYaw = this.m_146908_();
        this.hasLastDashYaw = true;
        this.f_19804_.m_135381_(DATA_DASHING, true);
    }

    /**
     * Clears the strike interval and sets the 1000-tick dash cooldown, which m_8119_ counts down
     * only outside dash mode. For example, a full 600-tick dash is followed by at least 1000 ticks
     * before another roll can succeed.
     */
    private void exitDash() {
        this.dashTicks = 0;
        this.dashAttackCooldown = 0;
        this.dashCooldown = DASH_COOLDOWN;
        this.hasLastDashYaw = false;
        this.f_19804_.m_135381_(DATA_DASHING, false);
    }

    /**
     * Returns 0 outside a ServerLevel. Otherwise every living entity in the cube that passes
     * canHitWithAttack has f_19802_ zeroed and is damaged, and only those whose damage call
     * returns true are counted. The swing sound plays at the box center whether or not anything
     * was hit.
     */
    private int doAreaDamage(double halfSize, float damage) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return 0;
        AABB attackBox = this.createAttackBox(halfSize);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, attackBox, this::canHitWithAttack);
        int hitCount = 0;
        for (LivingEntity entity : targets) {
            entity.f_19802_ = 0;
            if (entity.m_6469_(this.m_269291_().m_269333_(this), damage)) hitCount++;
        }
        Vec3 center = attackBox.m_82399_();
        serverLevel.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12317_, this.m_5720_(), 0.8F, 1.0F);
        return hitCount;
    }

    /**
     * Spawns one arrow that cannot be picked up, fired from m_146892_ toward the target's
     * mid-height with low spread (4, against the volley's 25), then plays the bow sound. Does
     * nothing without a living target.
     */
    private void shootFallbackArrow() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        Vec3 from = this.m_146892_();
        Vec3 aim = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_()).m_82546_(from);
        WindSpiritArrowEntity arrow = new WindSpiritArrowEntity(EntityRegister.WIND_SPIRIT_ARROW.get(), serverLevel);
        arrow.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        arrow.m_5602_(this);
        arrow.m_36781_(ARROW_BASE_DAMAGE);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, ARROW_SPEED, DASH_FALLBACK_ARROW_INACCURACY);
        serverLevel.m_7967_(arrow);
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F);
    }

    /**
     * A cube centered on the entity's horizontal position at half its height. Example: half size
     * 1.5 on an entity at y 64 with height 2 spans y 63.5 to 66.5.
     */
    private AABB createAttackBox(double halfSize) {
        double cx = this.m_20185_(), cy = this.m_20186_() + this.m_20206_() * 0.5D, cz = this.m_20189_();
        return new AABB(cx - halfSize, cy - halfSize, cz - halfSize, cx + halfSize, cy + halfSize, cz + halfSize);
    }

    /**
     * Excludes this entity, dead entities, players for which m_7500_ or m_5833_ is true, and
     * anything isFriendly accepts.
     */
    private boolean canHitWithAttack(LivingEntity entity) {
        if (entity == this || !entity.m_6084_()) return false;
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        return !this.isFriendly(entity);
    }

    /**
     * Each of the three arrows gets its own random origin, and an arrow whose origin search
     * returns null is skipped, so a volley can launch fewer than three. Each arrow aims from its
     * origin to the target's mid-height with wide spread.
     */
    private void shootArrowVolley() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        for (int i = 0; i < ARROWS_PER_VOLLEY; i++) {
            Vec3 point = this.findAirShootPoint(serverLevel, target);
            if (point == null) continue;
            WindSpiritArrowEntity arrow = new WindSpiritArrowEntity(EntityRegister.WIND_SPIRIT_ARROW.get(), serverLevel);
            arrow.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            arrow.m_5602_(this);
            arrow.m_36781_(ARROW_BASE_DAMAGE);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            Vec3 aim = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_()).m_82546_(point);
            arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, ARROW_SPEED, SKILL_ARROW_INACCURACY);
            serverLevel.m_7967_(arrow);
        }
    }

    // Picks a random spot in the air above and around the target with two free blocks, or null after 16 tries
    private Vec3 findAirShootPoint(ServerLevel level, LivingEntity target) {
        // Radius 1.5 + r * 4 with r in [0, 1) gives 1.5 to 5.5 blocks, and the height adds 2 to 6
        // above the target's y plus its height. The returned point is the center of the chosen
        // block, not the raw random point.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2.0D;
            double radius = SHOOT_POINT_MIN_RADIUS + this.m_217043_().m_188500_() * SHOOT_POINT_RADIUS_RANGE;
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            double y = target.m_20186_() + target.m_20206_() + SHOOT_POINT_MIN_HEIGHT + this.m_217043_().m_188500_() * SHOOT_POINT_HEIGHT_RANGE;
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
                return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
            }
        }
        return null;
    }

    // Only counts as friendly when both this entity and the other have a neon affinity of at least 1
    private boolean isFriendly(LivingEntity entity) {
        // An entity without the affinity attribute reads as 0 and is never friendly. If this mob's
        // own affinity is below 1, it treats everything as hostile.
        if (getNeonAffinity(this) < 1.0D) return false;
        return getNeonAffinity(entity) >= 1.0D;
    }

    private static double getNeonAffinity(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return attribute != null ? attribute.m_22135_() : 0.0D;
    }

    protected SoundEvent m_7515_() { return SoundEvents.f_12423_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12381_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12424_; }
    /**
     * The step sound plays at 0.15 volume.
     */
    protected void m_7355_(BlockPos pos, BlockState state) { this.m_5496_(SoundEvents.f_12383_, 0.15F, 1.0F); }
    public MobType m_6336_() { return MobType.f_21641_; }
}
