/*
 * A flying hostile creature with two modes. While hidden it stays in place, turns toward a player
 * who stares at it, and after a timed sequence warns that player and then penalizes them. Using a
 * particular item on it reveals it. It drops items once, plays two timed transformation phases,
 * then rebuilds its goals into an angry flying AI that chases, charges, retreats and fires
 * projectile volleys. The tick method sends control to the stare logic, the reveal timer or the
 * angry flight, depending on synced flags. Those same flags drive the GeckoLib animation
 * controller, and NBT saves the reveal state so it survives a reload.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.penalty.PenaltyWarningManager;
import com.norlatix.lwwwwmod.penalty.PenaltyWarningMessages;
import com.norlatix.lwwwwmod.penalty.PenaltyWarningType;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TwistAroundEntity extends Monster implements GeoAnimatable {
    /**
     * Per-instance GeckoLib animation state, handed back unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * nameUUIDFromBytes gives the same UUID on every run, so punishCurrentPlayer can look up an
     * existing modifier by it and never adds a second one to the same player.
     */
    private static final UUID NEON_AFFINITY_PENALTY_UUID = UUID.nameUUIDFromBytes("neon_glimmer_affinity_penalty".getBytes());

    /**
     * Four boolean flags are registered in the synced entity data, with defaults set in m_8097_.
     * animationController reads them on the client, so any state the client must render lives
     * here. The setters also copy the value into plain fields that the server logic reads.
     */
    private static final EntityDataAccessor<Boolean> DATA_REVEALED =
            SynchedEntityData.m_135353_(TwistAroundEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_CHARGING =
            SynchedEntityData.m_135353_(TwistAroundEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_REVEALED_ANGRY =
            SynchedEntityData.m_135353_(TwistAroundEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_RANGED_ATTACKING =
            SynchedEntityData.m_135353_(TwistAroundEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Keys shared by m_7380_ and m_7378_. Renaming one makes previously saved entities load with
     * that value missing.
     */
    private static final String TAG_REVEALED = "Revealed";
    private static final String TAG_HAS_DROPPED_ITEMS = "HasDroppedItems";
    private static final String TAG_REVEALED_PHASE = "RevealedPhase";
    private static final String TAG_REVEALED_TIMER = "RevealedTimer";
    private static final String TAG_REVEALED_ANGRY = "RevealedAngry";

    /**
     * thenLoop animations repeat until another one replaces them, while CHANGE_2 and ATTACK_REVEAL
     * use thenPlay and run through once.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SKILL_1_ANIM = RawAnimation.begin().thenLoop("skill_1");
    private static final RawAnimation SKILL_2_ANIM = RawAnimation.begin().thenLoop("skill_2");
    private static final RawAnimation CHANGE_1_ANIM = RawAnimation.begin().thenLoop("change_1");
    private static final RawAnimation CHANGE_2_ANIM = RawAnimation.begin().thenPlay("change_2");
    
    private static final RawAnimation IDLE_REVEAL_ANIM = RawAnimation.begin().thenLoop("idle_reveal");
    private static final RawAnimation SPURT_REVEAL_ANIM = RawAnimation.begin().thenLoop("spurt_reveal");
    private static final RawAnimation ATTACK_REVEAL_ANIM = RawAnimation.begin().thenPlay("attack_reveal");

    /**
     * Target of the stare mechanic, kept apart from the mob target used in the angry phase; only
     * detectPlayerLooking sets it and resetTrackingState clears it.
     */
    private LivingEntity currentTarget = null;
    private int lookStartTick = 0;
    private int skill2StartTick = 0;
    private boolean hasWarned = false;
    private boolean isPunishing = false;
    private boolean isSkill1Active = false;
    private boolean isSkill2Active = false;
    private boolean isTriggered = false;
    /**
     * Counts consecutive ticks in which isCurrentTargetStillValid fails. A single passing tick
     * resets it, so the player must look away for LOST_VISION_CONFIRM_TICKS ticks in a row before
     * tracking is dropped.
     */
    private int lostVisionCounter = 0;

    /**
     * Tick timings of the stare sequence, traced through updateLookLogic. For a player who has not
     * been warned before, the warning comes at tick 40, skill 2 starts at tick 100 and the penalty
     * at tick 140. For a player already warned, skill 2 starts at tick 40 and the penalty follows
     * at tick 80.
     */
    private static final int LOST_VISION_CONFIRM_TICKS = 10;
    private static final int WARNING_DELAY_TICKS = 40;
    private static final int SKILL1_DURATION_TICKS = 100;
    private static final int SKILL2_PUNISH_TICKS = 40;
    /**
     * Block distances compared against m_20270_. DETECTION_RANGE applies to plain looking,
     * SPYGLASS_RANGE applies while a player uses the item checked by isUsingSpyglass, and
     * ANGRY_DETECTION_RANGE limits both target goals and the nearest-player search.
     */
    private static final double DETECTION_RANGE = 15.0;
    private static final double SPYGLASS_RANGE = 200.0;
    private static final double ANGRY_DETECTION_RANGE = 50.0;

    /**
     * m_7380_ stores the ordinal and m_7378_ indexes values() with it, so reordering or inserting
     * constants changes the meaning of saved phases.
     */
    private enum RevealedPhase {
        CHANGE_1,
        CHANGE_2,
        ANGRY
    }

    /**
     * revealedPhase and revealedPhaseTimer are not synced. updateRevealedPhase runs on both sides
     * from m_8119_, so the client's CHANGE_1 and CHANGE_2 animations follow its own count.
     */
    private RevealedPhase revealedPhase = RevealedPhase.CHANGE_1;
    private int revealedPhaseTimer = 0;
    private boolean revealedAngry = false;
    private boolean hasDroppedItems = false;
    private boolean hasCompletedRevealedTransition = false;

    /**
     * chargeCooldown is set to CHARGE_COOLDOWN_MAX when a charge starts, but it is only
     * decremented in the chase branch of updateAngryFlight. The charging branch returns before
     * reaching that branch, so the 60-tick cooldown effectively starts after the 12-tick charge
     * ends.
     */
    private boolean isCharging = false;
    private int chargeCooldown = 0;
    private int chargeTimer = 0;
    private LivingEntity chargeTargetEntity = null;
    private boolean hasDealtChargeDamage = false;
    private static final int CHARGE_COOLDOWN_MAX = 60;
    private static final int CHARGE_DURATION = 12;
    private static final double CHARGE_SPEED = 1.8;
    private static final double CHARGE_DAMAGE = 8.0;

    /**
     * The chase keeps the horizontal distance to the target between MIN_HORIZONTAL_DISTANCE and
     * MAX_HORIZONTAL_DISTANCE. DESIRED_HORIZONTAL_DISTANCE is used both as the fallback ring
     * radius and as the retreat trigger, and DESIRED_VERTICAL_DISTANCE is the hover height above
     * the target.
     */
    private boolean isFlying = true;
    private int retreatTimer = 0;
    private static final int RETREAT_DURATION = 20;
    private static final double RETREAT_SPEED = 0.18;
    private static final double FLYING_SPEED = 0.45;
    private static final double DESIRED_HORIZONTAL_DISTANCE = 12.0;
    private static final double MIN_HORIZONTAL_DISTANCE = 5.0;
    private static final double MAX_HORIZONTAL_DISTANCE = 18.0;
    private static final double DESIRED_VERTICAL_DISTANCE = 3.0;
    private static final double MIN_VERTICAL_DISTANCE = 1.0;
    private static final double MAX_VERTICAL_DISTANCE = 8.0;
    private static final double MAX_FLIGHT_HEIGHT = 10.0;
    private static final double FALL_SPEED = 0.1;
    /**
     * Written by computeFlightVerticalSpeed, randomMove and the charge methods, and read by
     * m_7023_ as the Y motion during guided flight.
     */
    private double flightVerticalSpeed = 0.0;
    private static final double VERTICAL_FOLLOW_RATE = 0.25;
    private static final double MAX_VERTICAL_FLIGHT_SPEED = 0.18;
    private static final double VERTICAL_ARRIVE_EPSILON = 0.05;

    /**
     * Ranged attack timeline in ticks of rangedAttackTimer. The fan of three shots fires at tick
     * 30. Direct shots are allowed from tick 70 to 90: one fires at 70, continuousShootTimer then
     * counts 10 down to 0 by tick 80, so the next fires at 81, and the one after would fall
     * outside the window. The attack ends at tick 100 and is followed by a 120-tick cooldown.
     */
    private static final int RANGED_ATTACK_COOLDOWN = 120;
    private static final int RANGED_ATTACK_DURATION = 100;
    private static final int FAN_SHOOT_DELAY = 30;
    private static final int CONTINUOUS_SHOOT_START = 70;
    private static final int CONTINUOUS_SHOOT_END = 90;
    private static final int CONTINUOUS_SHOOT_INTERVAL = 10;
    private static final double RANGED_FLIGHT_SPEED_MULTIPLIER = 0.35;

    private boolean isRangedAttacking = false;
    private int rangedAttackTimer = 0;
    private int continuousShootTimer = 0;
    private int rangedAttackCooldown = 0;
    private LivingEntity rangedAttackTarget = null;

    /**
     * flightTargetYaw is the desired heading and currentFlightYaw the smoothed one.
     * updateFlightRotation only moves between them while lockFlightRotation is set.
     */
    private float flightTargetYaw = 0.0f;
    private float currentFlightYaw = 0.0f;
    private boolean lockFlightRotation = false;

    private double groundLevel = Double.MIN_VALUE;
    private int groundCheckTimer = 0;
    private boolean isFalling = false;
    private Vec3 fallTargetPosition = null;
    private static final int GROUND_CHECK_INTERVAL = 40;

    /**
     * Wander state used when the angry entity has no target. wanderAnchorY is captured the first
     * tick without a target, so repeated wander picks stay near one height instead of drifting.
     */
    private int randomMoveTimer = 0;
    private Vec3 randomMoveTarget = null;
    private static final int RANDOM_MOVE_INTERVAL = 40;
    private static final double RANDOM_MOVE_RADIUS = 8.0;
    private static final double RANDOM_MOVE_ARRIVE_DISTANCE = 2.0;
    private double wanderAnchorY = 0.0;
    private boolean wanderAnchored = false;

    /**
     * Wall-escape state. A position must count as stuck for STUCK_THRESHOLD consecutive ticks
     * before an escape of at most ESCAPE_DURATION ticks, and each finished escape pauses detection
     * for STUCK_COOLDOWN_TICKS.
     */
    private int stuckInWallTimer = 0;
    private boolean isEscapingWall = false;
    private Vec3 escapeTarget = null;
    private static final int STUCK_THRESHOLD = 20;
    private static final int ESCAPE_DURATION = 30;
    private int escapeTimer = 0;
    private static final int STUCK_COOLDOWN_TICKS = 40;
    private int stuckCooldownTimer = 0;

    private int ambientSoundCooldown = 0;
    private static final int AMBIENT_SOUND_MIN_DELAY = 150;
    private static final int AMBIENT_SOUND_MAX_DELAY = 350;
    private static final double AMBIENT_SOUND_RANGE = 50.0;

    /**
     * The chase waypoint is recomputed once every NAVIGATION_UPDATE_INTERVAL ticks.
     * lastNavigationTarget records the last point sent to the move control so m_7023_ can face it.
     */
    private int navigationUpdateCooldown = 0;
    private static final int NAVIGATION_UPDATE_INTERVAL = 20;
    private Vec3 lastNavigationTarget = null;
    private Vec3 chaseWaypoint = null;
    private static final double VERTICAL_DEADBAND = 2.0;
    private static final double VERTICAL_STEP = 1.5;

    /**
     * The entity starts in hidden mode. m_21557_ is set true here, in initRevealedState and in
     * m_7378_, and only enableAngryAI passes false. Attribute f_22279_ starts at 0 and is raised
     * to FLYING_SPEED only by enableAngryAI.
     */
    public TwistAroundEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // The move control and the navigation from m_6037_ are installed once here; later move
        // requests from updateNavigationWithInterval all go through this FlyingMoveControl.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = this.m_6037_(level);
        this.f_19794_ = false;
        this.m_21557_(true);
        this.m_21530_();
        this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        this.m_20242_(true);
        // Seeds the smoothed flight yaw from the spawn rotation so the first updateFlightRotation
        // does not swing from zero.
        this.currentFlightYaw = this.m_146908_();
    }

    /**
     * Shared by stare detection, the start of a ranged attack and every shot, so a volley plays it
     * several times.
     */
    private void playAttackSound() {
        float pitch = 0.8F + f_19796_.m_188501_() * 0.8F;
        m_5496_(SoundInit.TWIST_AROUND_ATTACK.get(), 2.5F, pitch);
    }

    private void playHurtSound() {
        float pitch = 0.7F + f_19796_.m_188501_() * 1.0F;
        m_5496_(SoundInit.TWIST_AROUND_HURT.get(), 2.5F, pitch);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // FlyingPathNavigation with an overridden position test that depends on the block state
        // directly below the candidate position.
        FlyingPathNavigation flyingPathNavigation = new FlyingPathNavigation(this, level) {
            @Override
            public boolean m_6342_(BlockPos pos) {
                return !this.f_26495_.m_8055_(pos.m_7495_()).m_60795_();
            }
        };
        flyingPathNavigation.m_26440_(false);
        flyingPathNavigation.m_7008_(true);
        flyingPathNavigation.m_26443_(true);
        return flyingPathNavigation;
    }

    @Override
    protected void m_8097_() {
        // super must run first so the base class registers its own data before these four entries.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_REVEALED, false);
        this.f_19804_.m_135372_(DATA_CHARGING, false);
        this.f_19804_.m_135372_(DATA_REVEALED_ANGRY, false);
        this.f_19804_.m_135372_(DATA_RANGED_ATTACKING, false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new AnimationController<>(this, "animation_controller", 5, this::animationController)
        );
    }

    /**
     * Priority is angry first, then revealed, then hidden. In the angry branch a ranged attack
     * wins over charging. Charging is detected through either the local field or DATA_CHARGING,
     * and on the client only the synced flag is ever set, because startCharging runs in
     * server-only code.
     */
    private <E extends GeoAnimatable> PlayState animationController(AnimationState<E> event) {
        if (this.f_19804_.m_135370_(DATA_REVEALED_ANGRY)) {
            if (this.isRangedAttacking()) {
                event.getController().setAnimation(ATTACK_REVEAL_ANIM);
            } else if (!this.isCharging && !this.f_19804_.m_135370_(DATA_CHARGING)) {
                event.getController().setAnimation(IDLE_REVEAL_ANIM);
            } else {
                event.getController().setAnimation(SPURT_REVEAL_ANIM);
            }
            return PlayState.CONTINUE;
        }

        // Revealed but not yet angry, the choice follows the client's own revealedPhase count.
        if (this.isRevealed()) {
            if (this.revealedPhase == RevealedPhase.CHANGE_1) {
                event.getController().setAnimation(CHANGE_1_ANIM);
            } else if (this.revealedPhase == RevealedPhase.CHANGE_2) {
                event.getController().setAnimation(CHANGE_2_ANIM);
            } else {
                event.getController().setAnimation(IDLE_ANIM);
            }
            return PlayState.CONTINUE;
        }

        // Hidden mode shows the stare skills. Both sides run the detection in m_8119_, so these
        // fields are computed locally on the client.
        if (this.isSkill2Active) {
            event.getController().setAnimation(SKILL_2_ANIM);
        } else if (this.isSkill1Active) {
            event.getController().setAnimation(SKILL_1_ANIM);
        } else {
            event.getController().setAnimation(IDLE_ANIM);
        }

        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object o) {
        // Animation time follows the entity's own tick counter.
        return this.f_19797_;
    }

    public boolean isRangedAttacking() {
        return this.f_19804_.m_135370_(DATA_RANGED_ATTACKING);
    }

    /**
     * Both the synced flag and the local field change together; updateAngryFlight reads the local
     * one.
     */
    private void setRangedAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_RANGED_ATTACKING, attacking);
        this.isRangedAttacking = attacking;
    }

    public boolean isRevealedAngry() {
        return this.f_19804_.m_135370_(DATA_REVEALED_ANGRY);
    }

    private void setRevealedAngry(boolean angry) {
        this.f_19804_.m_135381_(DATA_REVEALED_ANGRY, angry);
        this.revealedAngry = angry;
    }

    public boolean isCharging() {
        return this.isCharging;
    }

    /**
     * Base attributes; the zero for f_22279_ keeps the hidden entity in place, and enableAngryAI
     * overwrites f_22279_, f_22280_ and f_22278_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22280_, 0.45D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 8.0D);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);

        // Both sides enter this branch once the item matches and the entity is hidden, so neither
        // side falls through to super. Only the server changes state, and a second use does
        // nothing because isRevealed is then true.
        if (itemStack.m_150930_(Items.f_42574_) && !this.isRevealed()) {
            if (!this.m_9236_().f_46443_) {
                this.setRevealed(true);
                this.initRevealedState();

                // hasDroppedItems is saved to NBT, so a revealed entity that is reloaded cannot
                // drop the cloth again.
                if (!this.hasDroppedItems) {
                    this.dropPaperItems();
                    this.hasDroppedItems = true;
                }

                player.m_5496_(SoundEvents.f_12344_, 1.0F, 1.0F);
                itemStack.m_41622_(1, player, (p) -> p.m_21190_(hand));
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Cancels any stare in progress, restarts the transformation at CHANGE_1 with its timer at 0,
     * and disables gravity-free flight until enableAngryAI turns it back on.
     */
    private void initRevealedState() {
        this.setRevealedAngry(false);
        this.revealedPhase = RevealedPhase.CHANGE_1;
        this.revealedPhaseTimer = 0;
        this.revealedAngry = false;
        this.hasCompletedRevealedTransition = false;

        this.isTriggered = false;
        this.isPunishing = false;
        this.isSkill1Active = false;
        this.isSkill2Active = false;
        this.currentTarget = null;

        this.m_21557_(true);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        this.m_20242_(false);
        this.isFlying = false;
    }

    private void dropPaperItems() {
        // Six drops of TWISTED_CLOTH per reveal.
        for (int i = 0; i < 6; i++) {
            this.m_19998_(ItemInit.TWISTED_CLOTH.get());
        }
    }

    public boolean isRevealed() {
        return this.f_19804_.m_135370_(DATA_REVEALED);
    }

    public void setRevealed(boolean revealed) {
        this.f_19804_.m_135381_(DATA_REVEALED, revealed);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        // Goal and flight state are not saved; m_7378_ rebuilds them from the revealed and angry
        // flags instead.
        super.m_7380_(compound);
        compound.m_128379_(TAG_REVEALED, this.isRevealed());
        compound.m_128379_(TAG_HAS_DROPPED_ITEMS, this.hasDroppedItems);
        compound.m_128405_(TAG_REVEALED_PHASE, this.revealedPhase.ordinal());
        compound.m_128405_(TAG_REVEALED_TIMER, this.revealedPhaseTimer);
        compound.m_128379_(TAG_REVEALED_ANGRY, this.revealedAngry);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setRevealed(compound.m_128471_(TAG_REVEALED));
        this.hasDroppedItems = compound.m_128471_(TAG_HAS_DROPPED_ITEMS);

        int phaseIdx = compound.m_128451_(TAG_REVEALED_PHASE);
        // The saved ordinal is used as an index directly, so it must lie within the three phases.
        this.revealedPhase = RevealedPhase.values()[phaseIdx];
        this.revealedPhaseTimer = compound.m_128451_(TAG_REVEALED_TIMER);
        this.revealedAngry = compound.m_128471_(TAG_REVEALED_ANGRY);

        // Goals are built at runtime and not saved, so an angry entity must run enableAngryAI
        // again after loading to get its target goals back.
        if (this.revealedAngry) {
            this.setRevealedAngry(true);
            this.enableAngryAI();
            this.hasCompletedRevealedTransition = true;
        } else if (this.isRevealed()) {
            // Revealed but not yet angry: stay frozen in place
            this.m_21557_(true);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        }

        // Clears any wall-escape state left from before saving so a reloaded entity does not
        // resume an escape toward an old target.
        if (this.revealedAngry) {
            this.stuckInWallTimer = 0;
            this.isEscapingWall = false;
            this.escapeTarget = null;
            this.escapeTimer = 0;
            this.stuckCooldownTimer = 0;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Once revealed, the stare logic below never runs again because this branch always
        // returns.
        if (this.isRevealed()) {
            boolean isAngry = this.f_19804_.m_135370_(DATA_REVEALED_ANGRY);

            // During the transformation the rotation is pinned to 0 every tick so the CHANGE
            // animations always face the same way.
            if (!isAngry) {
                updateRevealedPhase();
                m_146922_(0.0f);
                this.f_20883_ = 0.0f;
                this.f_20885_ = 0.0f;
            } else {
                // The client only copies the synced rotation into body and head; all movement and
                // AI for the angry phase run on the server.
                if (this.m_9236_().f_46443_) {
                    this.f_20883_ = this.m_146908_();
                    this.f_20885_ = this.m_146908_();
                } else {
                    updateAngryFlight();
                }
            }
            return;
        }

        // Rotation is reset first and updateEntityRotation at the end may override it, so without
        // a target the hidden entity always faces yaw 0.
        m_146922_(0.0f);
        this.f_20883_ = 0.0f;
        this.f_20885_ = 0.0f;

        updateAmbientSound();

        // After a penalty the entity stops all stare processing; on the server punishCurrentPlayer
        // has already called m_146870_ on it.
        if (isPunishing) {
            return;
        }

        if (isTriggered) {
            if (!isCurrentTargetStillValid()) {
                lostVisionCounter++;
                if (lostVisionCounter >= LOST_VISION_CONFIRM_TICKS) {
                    resetTrackingState();
                    lostVisionCounter = 0;
                }
            } else {
                lostVisionCounter = 0;
            }
        }

        // Order matters: detection may start a new track this tick, and updateLookLogic then
        // measures elapsed time from the lookStartTick it set.
        detectPlayerLooking();
        updateLookLogic();
        updateEntityRotation();
    }

    private void updateAmbientSound() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Players within a 100-block cube centred on the entity (±50 on each axis) receive the
        // sound. The next delay is AMBIENT_SOUND_MIN_DELAY plus a random draw bounded by the
        // 200-tick gap between the two delay constants.
        if (ambientSoundCooldown <= 0) {
            AABB range = new AABB(
                    this.m_20185_() - AMBIENT_SOUND_RANGE,
                    this.m_20186_() - AMBIENT_SOUND_RANGE,
                    this.m_20189_() - AMBIENT_SOUND_RANGE,
                    this.m_20185_() + AMBIENT_SOUND_RANGE,
                    this.m_20186_() + AMBIENT_SOUND_RANGE,
                    this.m_20189_() + AMBIENT_SOUND_RANGE
            );

            for (Player player : this.m_9236_().m_45976_(Player.class, range)) {
                player.m_6330_(SoundInit.TWIST_AROUND_AMBIENT.get(), SoundSource.HOSTILE, 1.0F, 0.5F);
            }

            ambientSoundCooldown = AMBIENT_SOUND_MIN_DELAY + f_19796_.m_188503_(AMBIENT_SOUND_MAX_DELAY - AMBIENT_SOUND_MIN_DELAY);
        } else {
            ambientSoundCooldown--;
        }
    }

    private void updateRevealedPhase() {
        // The timer grows before the checks, so CHANGE_1 ends on its 100th tick. CHANGE_2 then
        // needs 340 more, about 440 ticks in total from the reveal.
        revealedPhaseTimer++;

        switch (revealedPhase) {
            case CHANGE_1 -> {
                if (revealedPhaseTimer >= 100) {
                    revealedPhase = RevealedPhase.CHANGE_2;
                    revealedPhaseTimer = 0;
                }
            }
            case CHANGE_2 -> {
                // enableAngryAI sets DATA_REVEALED_ANGRY, after which m_8119_ takes the angry
                // branch and stops calling this method.
                if (revealedPhaseTimer >= 340) {
                    revealedAngry = true;
                    revealedPhase = RevealedPhase.ANGRY;
                    enableAngryAI();
                }
            }
            case ANGRY -> {
            }
        }
    }

    /**
     * On the client only the flag changes; the block below replaces the whole AI on the server.
     */
    private void enableAngryAI() {
        this.setRevealedAngry(true);

        if (!this.m_9236_().f_46443_) {
            this.m_21557_(false);
            this.m_21051_(Attributes.f_22279_).m_22100_(FLYING_SPEED);
            this.m_21051_(Attributes.f_22280_).m_22100_(FLYING_SPEED);
            this.m_21051_(Attributes.f_22278_).m_22100_(0.0);
            this.m_20242_(true);
            this.isFlying = true;

            // While f_19794_ is set, isStuckInWall reports stuck only below Y -64;
            // updateAngryFlight re-sets it each tick if anything clears it.
            this.f_19794_ = true;

            // Every running goal is stopped before both selectors are emptied, so no goal from the
            // hidden phase stays active.
            this.f_21346_.m_25386_().forEach(WrappedGoal::m_8041_);
            this.f_21345_.m_25386_().forEach(WrappedGoal::m_8041_);
            this.f_21346_.m_148105_().clear();
            this.f_21345_.m_148105_().clear();

            this.f_21345_.m_25352_(1, new FloatGoal(this));
            this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 10.0F));
            this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));

            // Priority 0 player targeting runs before the general goal at priority 1, which
            // declines whenever hasValidPlayerTarget holds, so players within range always win
            // over other creatures.
            this.f_21346_.m_25352_(0, new PriorityPlayerTargetGoal());
            this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true) {
                @Override
                public boolean m_8036_() {
                    if (TwistAroundEntity.this.hasValidPlayerTarget()) {
                        return false;
                    }

                    // The targeting conditions are reconfigured on every check: range 50, the
                    // extra call on f_26051_, and a filter that lets any non-player entity through
                    // and rejects players that fail m_7500_ or m_5833_.
                    this.f_26051_.m_26883_(ANGRY_DETECTION_RANGE);
                    this.f_26051_.m_148355_();
                    this.f_26051_.m_26888_(entity -> {
                        if (entity instanceof Player player) {
                            return !player.m_7500_() && !player.m_5833_();
                        }
                        return true;
                    });

                    return super.m_8036_();
                }

                @Override
                public boolean m_8045_() {
                    if (this.f_26050_ == null) {
                        return false;
                    }
                    if (!this.f_26050_.m_6084_()) {
                        return false;
                    }
                    if (TwistAroundEntity.this.hasValidPlayerTarget()) {
                        return false;
                    }
                    if (this.f_26050_ instanceof Player player) {
                        if (player.m_7500_() || player.m_5833_()) {
                            return false;
                        }
                    }
                    // Squared distance is compared with 50 squared, 2500, which matches the
                    // 50-block limit used elsewhere.
                    double distance = this.f_26135_.m_20280_(this.f_26050_);
                    return distance <= (ANGRY_DETECTION_RANGE * ANGRY_DETECTION_RANGE);
                }
            });

            this.currentFlightYaw = this.m_146908_();

            this.stuckInWallTimer = 0;
            this.isEscapingWall = false;
            this.escapeTarget = null;
            this.escapeTimer = 0;
            this.stuckCooldownTimer = 0;
        }
    }

    /**
     * True only when the current mob target is a player who passes the liveness and player-state
     * checks and is within 50 blocks.
     */
    private boolean hasValidPlayerTarget() {
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget instanceof Player player) {
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                double distance = this.m_20270_(player);
                return distance <= ANGRY_DETECTION_RANGE;
            }
        }
        return false;
    }

    @Nullable
    private Player getNearestValidPlayer() {
        Player nearestPlayer = null;
        // Starts just above the range so any player within 50 beats it. The strict less-than keeps
        // the first of two equally distant players, and null is returned when none qualify.
        double nearestDistance = ANGRY_DETECTION_RANGE + 1.0;

        for (Player player : this.m_9236_().m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
                continue;
            }

            double distance = this.m_20270_(player);
            if (distance <= ANGRY_DETECTION_RANGE && distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }

    private class PriorityPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        public PriorityPlayerTargetGoal() {
            super(TwistAroundEntity.this, Player.class, true);
            this.f_26051_.m_26883_(ANGRY_DETECTION_RANGE);
            this.f_26051_.m_148355_();
        }

        @Override
        public boolean m_8036_() {
            // Can start whenever some valid player exists, without checking the current target.
            return TwistAroundEntity.this.getNearestValidPlayer() != null;
        }

        @Override
        public boolean m_8045_() {
            if (this.f_26050_ == null) {
                return false;
            }
            if (!this.f_26050_.m_6084_()) {
                return false;
            }
            if (this.f_26050_ instanceof Player playerTarget) {
                if (playerTarget.m_7500_() || playerTarget.m_5833_()) {
                    return false;
                }
            } else {
                return false;
            }
            double distance = this.f_26135_.m_20280_(this.f_26050_);
            return distance <= (ANGRY_DETECTION_RANGE * ANGRY_DETECTION_RANGE);
        }

        @Override
        protected void m_26073_() {
            Player closestPlayer = TwistAroundEntity.this.getNearestValidPlayer();
            // The player is picked by getNearestValidPlayer and must also pass the goal's
            // targeting conditions, otherwise no target is chosen.
            if (closestPlayer != null && this.f_26051_.m_26885_(this.f_26135_, closestPlayer)) {
                this.f_26050_ = closestPlayer;
            } else {
                this.f_26050_ = null;
            }
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            LivingEntity currentTarget = this.f_26135_.m_5448_();
            // A non-player target is replaced with the found player; an existing player target is
            // left to m_8037_.
            if (!(currentTarget instanceof Player) && this.f_26050_ != null) {
                this.f_26135_.m_6710_(this.f_26050_);
            }
        }

        @Override
        public void m_8037_() {
            // Retargets every tick, so the entity always switches to whichever valid player is
            // nearest now.
            Player newTarget = TwistAroundEntity.this.getNearestValidPlayer();
            if (newTarget != null && newTarget != this.f_26050_) {
                this.f_26050_ = newTarget;
                this.f_26135_.m_6710_(newTarget);
            }
            super.m_8037_();
        }
    }

    private void updateAngryFlight() {
        // Wall handling runs first and returns while escaping, so no chase, charge or shot happens
        // during an escape.
        if (revealedAngry) {
            if (stuckCooldownTimer > 0) {
                stuckCooldownTimer--;
            } else if (isStuckInWall()) {
                stuckInWallTimer++;
                if (stuckInWallTimer >= STUCK_THRESHOLD && !isEscapingWall) {
                    isEscapingWall = true;
                    escapeTimer = ESCAPE_DURATION;
                    findEscapeTarget();
                }
            } else {
                stuckInWallTimer = 0;
            }

            if (isEscapingWall) {
                updateEscapeMovement();
                return;
            }
        }

        // The ranged cooldown counts down on every server angry tick that is not escaping,
        // including ticks spent charging.
        if (rangedAttackCooldown > 0) {
            rangedAttackCooldown--;
        }

        // A charge takes over the whole tick. startCharging is only called when no ranged attack
        // is running, so both never overlap.
        if (isCharging && !isRangedAttacking) {
            updateCharging();
            return;
        }

        if (isRangedAttacking) {
            updateRangedAttack();
        }

        LivingEntity target = this.m_5448_();
        // Players that fail m_7500_ or m_5833_ are dropped as targets before the chase uses them.
        if (target != null && target.m_6084_()) {
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    this.m_6710_(null);
                    target = null;
                }
            }
        }

        // During a ranged attack the locked rangedAttackTarget overrides the goal-chosen target,
        // and the attack ends if that target has died.
        if (isRangedAttacking) {
            if (rangedAttackTarget != null && rangedAttackTarget.m_6084_()) {
                target = rangedAttackTarget;
                if (this.m_5448_() != target) {
                    this.m_6710_(target);
                }
            } else {
                stopRangedAttack();
            }
        }

        if (target != null && target.m_6084_()) {
            this.m_20242_(true);
            this.isFalling = false;
            this.lockFlightRotation = true;
            this.wanderAnchored = false;

            updateFlightTargetRotation(target);
            updateFlightRotation();

            if (navigationUpdateCooldown > 0) {
                navigationUpdateCooldown--;
            } else {
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

                double targetX = this.m_20185_();
                double targetZ = this.m_20189_();

                // Only reposition when outside the preferred distance band around the target
                if (horizontalDistance < MIN_HORIZONTAL_DISTANCE || horizontalDistance > MAX_HORIZONTAL_DISTANCE) {
                    double dirX = this.m_20185_() - target.m_20185_();
                    double dirZ = this.m_20189_() - target.m_20189_();
                    // Almost directly above or below the target there is no usable direction, so a
                    // random point on the 12-block ring is chosen instead.
                    if (horizontalDistance > 0.1) {
                        double desiredDist = Mth.m_14008_(horizontalDistance, MIN_HORIZONTAL_DISTANCE, MAX_HORIZONTAL_DISTANCE);
                        double scale = desiredDist / horizontalDistance;
                        targetX = target.m_20185_() + dirX * scale;
                        targetZ = target.m_20189_() + dirZ * scale;
                    } else {
                        double angle = f_19796_.m_188500_() * Math.PI * 2;
                        targetX = target.m_20185_() + Math.cos(angle) * DESIRED_HORIZONTAL_DISTANCE;
                        targetZ = target.m_20189_() + Math.sin(angle) * DESIRED_HORIZONTAL_DISTANCE;
                    }
                }

                chaseWaypoint = new Vec3(targetX, this.m_20186_(), targetZ);
                // Set to 19 and decremented on each of the next 19 ticks, so the waypoint is
                // recomputed once every 20 ticks while the entity keeps steering to it every tick.
                navigationUpdateCooldown = NAVIGATION_UPDATE_INTERVAL - 1;
            }

            flightVerticalSpeed = computeFlightVerticalSpeed(target);

            double flightSpeedModifier = isRangedAttacking ? RANGED_FLIGHT_SPEED_MULTIPLIER : 1.0;

            if (chaseWaypoint != null) {
                updateNavigationWithInterval(chaseWaypoint.f_82479_, this.m_20186_(), chaseWaypoint.f_82481_, flightSpeedModifier);
            }

            if (!isRangedAttacking) {
                if (retreatTimer > 0) {
                    retreatTimer--;
                }

                double distToTarget = this.m_20270_(target);

                // When the cooldown has run out, each tick draws a value bounded by 100 and values
                // below 40 start a charge, so charges follow the cooldown within a few ticks.
                if (chargeCooldown <= 0 && !isRangedAttacking) {
                    int chargeChance = f_19796_.m_188503_(100);
                    if (chargeChance < 40) {
                        startCharging(target);
                    }
                }

                // Checked after the charge attempt, so a charge started this tick blocks a ranged
                // attack; values below 25 of the 100-bounded draw start a volley.
                if (rangedAttackCooldown <= 0 && !isCharging && !isRangedAttacking) {
                    int rangedChance = f_19796_.m_188503_(100);
                    if (rangedChance < 25) {
                        startRangedAttack(target);
                    }
                }

                // A retreat starts only between charges and within 12 blocks. It issues its own
                // move command after the chase waypoint, and the later command replaces the
                // earlier one for this tick.
                if (chargeCooldown > 0 && !isRangedAttacking && retreatTimer == 0 && distToTarget < DESIRED_HORIZONTAL_DISTANCE) {
                    startRetreat(target);
                } else if (retreatTimer > 0 && !isRangedAttacking) {
                    continueRetreat(target);
                }

                if (chargeCooldown > 0) {
                    chargeCooldown--;
                }
            }
        } else {
            lockFlightRotation = false;
            flightVerticalSpeed = 0.0;
            navigationUpdateCooldown = 0;
            chaseWaypoint = null;
            // The anchor height is taken once per loss of target and released again as soon as a
            // target returns.
            if (!wanderAnchored) {
                wanderAnchorY = this.m_20186_();
                wanderAnchored = true;
            }
            randomMove();
        }

        if (revealedAngry && !this.f_19794_) {
            this.f_19794_ = true;
        }
    }

    private double computeFlightVerticalSpeed(LivingEntity target) {
        // The entity aims to hover 3 blocks above the target's Y.
        double desiredY = target.m_20186_() + DESIRED_VERTICAL_DISTANCE;
        return computeVerticalSpeedTowards(desiredY);
    }

    private double computeVerticalSpeedTowards(double desiredY) {
        double diff = desiredY - this.m_20186_();
        if (Math.abs(diff) <= VERTICAL_ARRIVE_EPSILON) {
            return 0.0;
        }
        // Speed is a quarter of the gap, limited to ±0.18 per tick. Example: 3 blocks below the
        // goal gives 0.75, limited to 0.18; 0.4 below gives 0.1; within 0.05 the speed is 0.
        return Mth.m_14008_(diff * VERTICAL_FOLLOW_RATE, -MAX_VERTICAL_FLIGHT_SPEED, MAX_VERTICAL_FLIGHT_SPEED);
    }

    @Override
    public void m_7023_(Vec3 input) {
        LivingEntity target = this.m_5448_();
        // Guided flight applies only on the server when angry, not charging or escaping, when
        // neither m_20069_ nor m_20077_ holds, and when there is either a live target or a wander
        // point.
        boolean guidedFlight = revealedAngry
                && !this.m_9236_().f_46443_
                && !isCharging
                && !isEscapingWall
                && !this.m_20069_()
                && !this.m_20077_()
                && ((target != null && target.m_6084_()) || randomMoveTarget != null);

        if (guidedFlight) {
            if (lastNavigationTarget != null) {
                double moveDx = lastNavigationTarget.f_82479_ - this.m_20185_();
                double moveDz = lastNavigationTarget.f_82481_ - this.m_20189_();
                // The entity faces the last move target when it is more than 0.01 blocks away
                // horizontally (0.0001 squared). The yaw is atan2 in degrees minus 90, so a point
                // due +Z gives 90 - 90 = 0.
                if ((moveDx * moveDx + moveDz * moveDz) > 1.0E-4) {
                    m_146922_((float) (Math.atan2(moveDz, moveDx) * (180.0 / Math.PI)) - 90.0f);
                }
            }

            // Vertical motion is driven directly; only horizontal input goes through normal travel
            Vec3 delta = this.m_20184_();
            // The vertical velocity is replaced by flightVerticalSpeed and the input's Y is
            // removed, so height comes only from the computed speed while super handles the
            // horizontal movement.
            this.m_20334_(delta.f_82479_, flightVerticalSpeed, delta.f_82481_);
            super.m_7023_(new Vec3(input.f_82479_, 0.0, input.f_82481_));
            return;
        }

        super.m_7023_(input);
    }

    private void startRangedAttack(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return;
        }

        if (isRangedAttacking()) {
            return;
        }

        playAttackSound();

        setRangedAttacking(true);
        rangedAttackTimer = 0;
        continuousShootTimer = 0;
        // The target is locked for the whole volley; later mob-target changes are overridden in
        // updateAngryFlight.
        rangedAttackTarget = target;
        m_6710_(target);
    }

    private void updateRangedAttack() {
        rangedAttackTimer++;

        if (rangedAttackTarget == null || !rangedAttackTarget.m_6084_()) {
            stopRangedAttack();
            return;
        }

        // Equality means the fan fires exactly once per attack.
        if (rangedAttackTimer == FAN_SHOOT_DELAY) {
            shootFanProjectiles();
        }

        if (rangedAttackTimer >= CONTINUOUS_SHOOT_START && rangedAttackTimer <= CONTINUOUS_SHOOT_END) {
            // continuousShootTimer starts at 0, so the first direct shot fires right at
            // CONTINUOUS_SHOOT_START.
            if (continuousShootTimer <= 0) {
                shootDirectProjectile();
                continuousShootTimer = CONTINUOUS_SHOOT_INTERVAL;
            } else {
                continuousShootTimer--;
            }
        }

        if (rangedAttackTimer >= RANGED_ATTACK_DURATION) {
            stopRangedAttack();
        }
    }

    private void stopRangedAttack() {
        setRangedAttacking(false);
        rangedAttackTimer = 0;
        continuousShootTimer = 0;
        // Every end of a volley starts the cooldown, including an early end caused by a dead or
        // missing target.
        rangedAttackCooldown = RANGED_ATTACK_COOLDOWN;
        rangedAttackTarget = null;
    }

    private void shootFanProjectiles() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (rangedAttackTarget == null) {
            return;
        }

        playAttackSound();

        // Unit vector from the entity's position to the target's; it is tilted by rotateVector
        // below.
        Vec3 toTarget = rangedAttackTarget.m_20182_().m_82546_(this.m_20182_()).m_82541_();

        float upAngle = 25.0f;
        float leftAngle = -15.0f;
        float rightAngle = 15.0f;

        // Example: for a level direction (1,0,0) the up shot is about (0.906, 0.423, 0), and the
        // ±15° shots keep y 0.423 with x about 0.875 and z about ∓0.235.
        Vec3 upDirection = rotateVector(toTarget, upAngle, 0.0f);
        Vec3 leftUpDirection = rotateVector(toTarget, upAngle, leftAngle);
        Vec3 rightUpDirection = rotateVector(toTarget, upAngle, rightAngle);

        shootProjectileWithRedirect(upDirection);
        shootProjectileWithRedirect(leftUpDirection);
        shootProjectileWithRedirect(rightUpDirection);
    }

    private void shootDirectProjectile() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (rangedAttackTarget == null) {
            return;
        }

        playAttackSound();

        Vec3 toTarget = rangedAttackTarget.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        shootProjectileWithRedirect(toTarget);
    }

    private void shootProjectileWithRedirect(Vec3 direction) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            TwistHandProjectileEntity projectile = new TwistHandProjectileEntity(
                    EntityRegister.TWIST_HAND_PROJECTILE.get(),
                    serverLevel,
                    this
            );

            // The spawn point is raised by 0.8 times the m_20192_ value and pushed half a block
            // along the shot direction.
            Vec3 shootPos = this.m_20182_()
                    .m_82520_(0, this.m_20192_() * 0.8, 0)
                    .m_82549_(direction.m_82490_(0.5));
            projectile.m_6034_(shootPos.f_82479_, shootPos.f_82480_, shootPos.f_82481_);

            // The redirect target and the 20-tick delay are handed to the projectile, which
            // applies them itself.
            projectile.setRedirectTarget(rangedAttackTarget);
            projectile.setRedirectDelay(20);

            float speed = 1.2f;
            float inaccuracy = 0.5f;

            projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, inaccuracy);

            serverLevel.m_7967_(projectile);
        }
    }

    private Vec3 rotateVector(Vec3 vec, float pitchAngle, float yawAngle) {
        // Splits the vector into a heading in the XZ plane and an elevation from asin(y/length),
        // adds the offsets in degrees, then rebuilds a unit vector from the new angles.
        double originalYaw = Math.atan2(vec.f_82481_, vec.f_82479_);
        double originalPitch = Math.asin(vec.f_82480_ / vec.m_82553_());

        double newYaw = originalYaw + Math.toRadians(yawAngle);
        double newPitch = originalPitch + Math.toRadians(pitchAngle);

        double xzLen = Math.cos(newPitch);
        double x = xzLen * Math.cos(newYaw);
        double z = xzLen * Math.sin(newYaw);
        double y = Math.sin(newPitch);

        return new Vec3(x, y, z).m_82541_();
    }

    private boolean isStuckInWall() {
        // Below Y -64 the entity always counts as stuck, even while f_19794_ is set.
        if (this.m_20186_() < -64.0) {
            return true;
        }

        if (this.f_19794_) {
            return false;
        }

        // With f_19794_ clear, the entity is stuck if its own block fails m_60795_, or if all
        // eight horizontal neighbours fail it.
        BlockPos pos = this.m_20183_();
        if (!this.m_9236_().m_8055_(pos).m_60795_()) {
            return true;
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (this.m_9236_().m_8055_(pos.m_7918_(dx, 0, dz)).m_60795_()) {
                    return false;
                }
            }
        }

        return true;
    }

    private void findEscapeTarget() {
        BlockPos currentPos = this.m_20183_();
        double currentX = this.m_20185_();
        double currentZ = this.m_20189_();

        // Below Y -64, the search looks up to 128 blocks up for two stacked cells that pass
        // m_46859_ above a block that fails m_46859_ and passes m_280296_. If none is found, it
        // aims 10 blocks straight up.
        if (this.m_20186_() < -64.0) {
            for (int up = 1; up <= 128; up++) {
                BlockPos checkPos = currentPos.m_6630_(up);
                if (this.m_9236_().m_46859_(checkPos) && this.m_9236_().m_46859_(checkPos.m_7494_())) {
                    BlockPos belowPos = checkPos.m_7495_();
                    if (!this.m_9236_().m_46859_(belowPos) && this.m_9236_().m_8055_(belowPos).m_280296_()) {
                        escapeTarget = new Vec3(
                                checkPos.m_123341_() + 0.5,
                                checkPos.m_123342_() + 0.5,
                                checkPos.m_123343_() + 0.5
                        );
                        return;
                    }
                }
            }
            escapeTarget = new Vec3(currentX, currentPos.m_123342_() + 10, currentZ);
            return;
        }

        // Otherwise the order is: straight up for up to 10 blocks, then square rings of radius 1
        // to 5 at the current height, and finally 5 blocks straight up. Each accepted cell must
        // pass m_46859_ together with the cell above it.
        for (int up = 1; up <= 10; up++) {
            BlockPos checkPos = currentPos.m_6630_(up);
            if (this.m_9236_().m_46859_(checkPos) && this.m_9236_().m_46859_(checkPos.m_7494_())) {
                escapeTarget = new Vec3(
                        checkPos.m_123341_() + 0.5,
                        checkPos.m_123342_() + 0.5,
                        checkPos.m_123343_() + 0.5
                );
                return;
            }
        }

        for (int radius = 1; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dz == 0) continue;

                    BlockPos checkPos = currentPos.m_7918_(dx, 0, dz);
                    if (this.m_9236_().m_46859_(checkPos) && this.m_9236_().m_46859_(checkPos.m_7494_())) {
                        escapeTarget = new Vec3(
                                checkPos.m_123341_() + 0.5,
                                currentPos.m_123342_() + 0.5,
                                checkPos.m_123343_() + 0.5
                        );
                        return;
                    }
                }
            }
        }

        escapeTarget = new Vec3(currentX, currentPos.m_123342_() + 5, currentZ);
    }

    private void updateEscapeMovement() {
        // An escape may begin with no target, so one is picked on the first escape tick.
        if (escapeTarget == null) {
            findEscapeTarget();
        }

        if (escapeTarget != null) {
            Vec3 toTarget = escapeTarget.m_82546_(this.m_20182_());
            double distance = toTarget.m_82553_();

            // Within 1 block of the target the escape ends immediately.
            if (distance < 1.0) {
                finishEscape();
                return;
            }

            // Moves 0.5 blocks per tick straight at the target through m_6478_, bypassing the move
            // control, and turns the body to match.
            Vec3 moveVec = toTarget.m_82541_().m_82490_(0.5);
            this.m_20256_(moveVec);

            float yaw = (float) (Math.atan2(moveVec.f_82481_, moveVec.f_82479_) * 180.0 / Math.PI) - 90.0f;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;

            this.m_6478_(MoverType.SELF, moveVec);
        }

        // The escape is capped at ESCAPE_DURATION ticks even if the target is never reached.
        escapeTimer--;
        if (escapeTimer <= 0) {
            finishEscape();
        }
    }

    private void finishEscape() {
        isEscapingWall = false;
        escapeTarget = null;
        escapeTimer = 0;
        stuckInWallTimer = 0;
        // Stuck detection pauses for 40 ticks so the entity is not caught again at once in the
        // same spot.
        stuckCooldownTimer = STUCK_COOLDOWN_TICKS;

        this.m_20256_(Vec3.f_82478_);
    }

    private void updateCharging() {
        chargeTimer++;

        // The charge keeps steering toward a living target every tick. Its Y is raised by 0.1 and
        // capped at 0.2 before normalising. Example: a level direction (1,0,0) becomes about
        // (0.995, 0.0995, 0), so at speed 1.8 the entity moves about 1.79 forward and 0.18 up per
        // tick.
        if (chargeTargetEntity != null && chargeTargetEntity.m_6084_()) {
            Vec3 toTarget = chargeTargetEntity.m_20182_().m_82546_(this.m_20182_());
            if (toTarget.m_82556_() > 1.0E-4) {
                Vec3 dir = toTarget.m_82541_();
                chargeDirection = new Vec3(dir.f_82479_, Math.min(0.2, dir.f_82480_ + 0.1), dir.f_82481_).m_82541_();
            }
        }

        if (chargeDirection != null) {
            Vec3 motion = chargeDirection.m_82490_(CHARGE_SPEED);
            this.m_20256_(motion);

            double horizontalLength = Math.sqrt(chargeDirection.f_82479_ * chargeDirection.f_82479_ + chargeDirection.f_82481_ * chargeDirection.f_82481_);
            if (horizontalLength > 0.001) {
                float yaw = (float) (Math.atan2(chargeDirection.f_82481_, chargeDirection.f_82479_) * 180.0 / Math.PI) - 90.0f;
                m_146922_(yaw);
                this.f_20883_ = yaw;
                this.f_20885_ = yaw;
                this.currentFlightYaw = yaw;
            }
        }

        // Only the charge target can be hit, and at most once per charge
        if (!hasDealtChargeDamage) {
            // Only entities touching the bounding box grown by 0.5 are checked.
            AABB hurtBox = this.m_20191_().m_82400_(0.5);
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, hurtBox, e -> e != this && e.m_6084_())) {
                if (entity == chargeTargetEntity) {
                    dealChargeDamage(entity);
                    hasDealtChargeDamage = true;
                    break;
                }
            }
        }

        // A charge lasts CHARGE_DURATION ticks whether or not it hit.
        if (chargeTimer >= CHARGE_DURATION) {
            stopCharging();
        }
    }

    private void updateFlightTargetRotation(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();

        if (dx * dx + dz * dz > 0.01) {
            float targetFlightYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            flightTargetYaw = targetFlightYaw;
        }
    }

    private void updateFlightRotation() {
        // Charges set the yaw directly, so smoothing is skipped while one runs.
        if (lockFlightRotation && !isCharging) {
            // Uses the wrapped difference. Above 6 degrees the yaw moves with m_14189_ at factor
            // 0.3; within 6 degrees it snaps onto the target heading.
            float yawDiff = Mth.m_14177_(flightTargetYaw - currentFlightYaw);

            float maxFollowSpeed = 6.0f;
            if (Math.abs(yawDiff) > maxFollowSpeed) {
                currentFlightYaw = Mth.m_14189_(0.3f, currentFlightYaw, flightTargetYaw);
            } else {
                currentFlightYaw = flightTargetYaw;
            }

            this.f_20883_ = currentFlightYaw;
            this.f_20885_ = currentFlightYaw;
            m_146922_(currentFlightYaw);
        }
    }

    private void updateGroundLevel() {
        BlockPos currentPos = this.m_20183_();
        // Scans down from the current block for at most 64 blocks. The first block that fails
        // m_60795_ and passes m_280296_ sets groundLevel to one above it; otherwise groundLevel is
        // set to Double.MIN_VALUE.
        for (int y = currentPos.m_123342_(); y > currentPos.m_123342_() - 64; y--) {
            BlockPos checkPos = new BlockPos(currentPos.m_123341_(), y, currentPos.m_123343_());
            BlockState blockState = this.m_9236_().m_8055_(checkPos);

            if (!blockState.m_60795_() && blockState.m_280296_()) {
                groundLevel = y + 1;
                return;
            }
        }
        groundLevel = Double.MIN_VALUE;
    }

    private void updateNavigationWithInterval(double x, double y, double z, double speedModifier) {
        double yDelta = y - this.m_20186_();
        // Within 2 blocks the current height is kept; beyond that the step is limited to 1.5.
        // Example: a request 5 blocks up sends a point 1.5 up. Every caller here passes the
        // entity's own Y, so the vertical part always comes from flightVerticalSpeed in m_7023_.
        double dampedY = Math.abs(yDelta) <= VERTICAL_DEADBAND
                ? this.m_20186_()
                : this.m_20186_() + Mth.m_14008_(yDelta, -VERTICAL_STEP, VERTICAL_STEP);

        this.f_21342_.m_6849_(x, dampedY, z, speedModifier);
        this.lastNavigationTarget = new Vec3(x, dampedY, z);
    }

    private void randomMove() {
        if (randomMoveTarget != null) {
            double dx = randomMoveTarget.f_82479_ - this.m_20185_();
            double dz = randomMoveTarget.f_82481_ - this.m_20189_();

            // Reaching within 2 blocks horizontally clears the point and the timer, so a new one
            // is picked right away on this same tick.
            if (dx * dx + dz * dz < (RANDOM_MOVE_ARRIVE_DISTANCE * RANDOM_MOVE_ARRIVE_DISTANCE)) {
                randomMoveTarget = null;
                randomMoveTimer = 0;
            }
        }

        // A point is kept for up to RANDOM_MOVE_INTERVAL ticks before a fresh one replaces it,
        // even if it was never reached.
        if (randomMoveTimer > 0 && randomMoveTarget != null) {
            randomMoveTimer--;
        } else {
            selectNewRandomMoveTarget();
            randomMoveTimer = RANDOM_MOVE_INTERVAL;
        }

        if (randomMoveTarget != null) {
            flightVerticalSpeed = computeVerticalSpeedTowards(randomMoveTarget.f_82480_);

            // Wandering uses a speed modifier of 0.8, slower than the chase's 1.0.
            updateNavigationWithInterval(randomMoveTarget.f_82479_, this.m_20186_(), randomMoveTarget.f_82481_, 0.8);

            double dirX = randomMoveTarget.f_82479_ - this.m_20185_();
            double dirZ = randomMoveTarget.f_82481_ - this.m_20189_();
            if (dirX * dirX + dirZ * dirZ > 0.01) {
                flightTargetYaw = (float) (Math.atan2(dirZ, dirX) * (180.0 / Math.PI)) - 90.0f;
            }

            lockFlightRotation = true;
            updateFlightRotation();
        } else {
            flightVerticalSpeed = 0.0;
            lockFlightRotation = false;
        }
    }

    private void selectNewRandomMoveTarget() {
        double currentX = this.m_20185_();
        double currentZ = this.m_20189_();
        double baseY = wanderAnchored ? wanderAnchorY : this.m_20186_();

        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            // The radius ranges from 4 to 8 blocks, and the Y offset is at most ±1.5 around the
            // anchor, so the ±4 limit never takes effect here.
            double radius = RANDOM_MOVE_RADIUS * (0.5 + f_19796_.m_188500_() * 0.5);

            double targetX = currentX + Math.cos(angle) * radius;
            double targetZ = currentZ + Math.sin(angle) * radius;
            double targetY = Mth.m_14008_(
                    baseY + (f_19796_.m_188500_() - 0.5) * 3.0,
                    baseY - 4.0,
                    baseY + 4.0
            );

            BlockPos targetPos = BlockPos.m_274561_(targetX, targetY, targetZ);
            // A point is accepted only if its cell and the cell above pass m_46859_. After 20
            // failed tries a point within ±3 blocks on X and Z is used without that check.
            if (this.m_9236_().m_46859_(targetPos) && this.m_9236_().m_46859_(targetPos.m_7494_())) {
                randomMoveTarget = new Vec3(targetX, targetY, targetZ);
                return;
            }
        }

        randomMoveTarget = new Vec3(
                currentX + (f_19796_.m_188500_() - 0.5) * 6.0,
                Mth.m_14008_(
                        baseY + (f_19796_.m_188500_() - 0.5) * 3.0,
                        baseY - 4.0,
                        baseY + 4.0
                ),
                currentZ + (f_19796_.m_188500_() - 0.5) * 6.0
        );
    }

    /**
     * Shared by startCharging and updateCharging. It is null outside a charge, and stopCharging
     * clears it.
     */
    private Vec3 chargeDirection = null;

    private void startCharging(LivingEntity target) {
        if (!this.m_9236_().f_46443_) {
            float pitch = 0.8F + f_19796_.m_188501_() * 0.5F;
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundInit.TWIST_AROUND_SPURT.get(), SoundSource.HOSTILE, 3.0F, pitch);
        }
        isCharging = true;
        this.f_19804_.m_135381_(DATA_CHARGING, true);
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_CHARGING, true);
        }
        chargeTimer = 0;
        // The cooldown is set at the start; see the charge fields for when it counts down.
        chargeCooldown = CHARGE_COOLDOWN_MAX;
        chargeTargetEntity = target;
        hasDealtChargeDamage = false;
        flightVerticalSpeed = 0.0;

        // Same Y bias as in updateCharging, so the first tick of the charge already uses the
        // tilted direction.
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        chargeDirection = toTarget;
        chargeDirection = new Vec3(
                chargeDirection.f_82479_,
                Math.min(0.2, chargeDirection.f_82480_ + 0.1),
                chargeDirection.f_82481_
        ).m_82541_();

        // The navigation's current path is dropped so it does not pull against the charge
        // velocity.
        this.f_21344_.m_26573_();
    }

    private void stopCharging() {
        isCharging = false;
        this.f_19804_.m_135381_(DATA_CHARGING, false);
        chargeDirection = null;
        chargeTimer = 0;
        chargeTargetEntity = null;
        hasDealtChargeDamage = false;
        flightVerticalSpeed = 0.0;

        // Keeps 30% of the charge velocity so the entity does not stop dead.
        this.m_20256_(this.m_20184_().m_82490_(0.3));
    }

    private void dealChargeDamage(LivingEntity target) {
        if (target != null && target.m_6084_()) {
            // Deals CHARGE_DAMAGE through a source built from this entity, then replaces the
            // target's velocity with a 0.6-block push away horizontally and 0.2 upward.
            target.m_6469_(this.m_269291_().m_269333_(this), (float) CHARGE_DAMAGE);

            Vec3 knockback = target.m_20182_()
                    .m_82546_(this.m_20182_())
                    .m_82541_()
                    .m_82490_(0.6);
            target.m_20334_(knockback.f_82479_, 0.2, knockback.f_82481_);

            target.f_19802_ = 0;
        }
    }

    private void startRetreat(LivingEntity target) {
        retreatTimer = RETREAT_DURATION;

        Vec3 awayDir = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        // The Y part of the away direction is dropped and the rest renormalised, so the retreat
        // point is 10 blocks away on the same height.
        awayDir = new Vec3(awayDir.f_82479_, 0.0, awayDir.f_82481_).m_82541_();
        Vec3 retreatPos = this.m_20182_().m_82549_(awayDir.m_82490_(10.0));

        updateNavigationWithInterval(retreatPos.f_82479_, this.m_20186_(), retreatPos.f_82481_, 1.0);
    }

    private void continueRetreat(LivingEntity target) {
        if (retreatTimer > 0) {
            // Unlike startRetreat, the Y part is kept here; the point is 8 blocks away and its
            // height is replaced by the caller's own Y anyway.
            Vec3 awayDir = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            Vec3 retreatPos = this.m_20182_().m_82549_(awayDir.m_82490_(8.0));

            updateNavigationWithInterval(retreatPos.f_82479_, this.m_20186_(), retreatPos.f_82481_, 1.0);
        }
    }

    private List<? extends Player> getPlayers() {
        if (this.m_9236_().f_46443_) {
            // Either side can run the stare logic, so the player list is taken from whichever
            // level type is present.
            return this.m_9236_().m_6907_();
        } else {
            return ((ServerLevel) this.m_9236_()).m_6907_();
        }
    }

    private boolean isCurrentTargetStillValid() {
        if (currentTarget == null) return false;

        if (currentTarget instanceof Player player) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
                return false;
            }

            double distance = this.m_20270_(player);

            // A player using the item checked by isUsingSpyglass stays valid only while within 200
            // blocks, in line of sight (m_142582_) and within the narrow cone; the plain-looking
            // rule is not tried for such a player.
            if (distance <= SPYGLASS_RANGE && player.m_6117_() && player.m_21211_().m_150930_(Items.f_151059_)) {
                return this.m_142582_(player) && isLookingAtWithSpyglass(player);
            }

            if (distance <= DETECTION_RANGE) {
                return this.m_142582_(player) && isPlayerLookingAt(player);
            }

            return false;
        }
        return false;
    }

    private boolean isPlayerLookingAt(Player player) {
        Vec3 lookVec = player.m_20154_();
        Vec3 toEntityVec = new Vec3(
                this.m_20185_() - player.m_20185_(),
                this.m_20188_() - player.m_20188_(),
                this.m_20189_() - player.m_20189_()
        ).m_82541_();

        // The target vector is normalised, so with a unit look vector the dot product is the
        // cosine of the angle between them. 0.866 allows about 30 degrees, and 0.7 about 45
        // degrees within 5 blocks.
        double dot = lookVec.m_82526_(toEntityVec);
        double threshold = 0.866;

        // Wider view cone when the player is very close
        double distance = this.m_20270_(player);
        if (distance < 5.0) {
            threshold = 0.7;
        }

        return dot > threshold;
    }

    private boolean isLookingAtWithSpyglass(Player player) {
        Vec3 lookVec = player.m_20154_();
        Vec3 toEntityVec = new Vec3(
                this.m_20185_() - player.m_20185_(),
                this.m_20188_() - player.m_20188_(),
                this.m_20189_() - player.m_20189_()
        ).m_82541_();

        double dot = lookVec.m_82526_(toEntityVec);
        // The cone with the item in use is narrower, about 18 degrees.
        return dot > 0.95;
    }

    private void detectPlayerLooking() {
        // Only one player is tracked at a time; new detections wait until resetTrackingState
        // clears isTriggered.
        if (isTriggered) return;

        Player detectedPlayer = null;

        // Players using the item take precedence, checked out to 200 blocks, before the 15-block
        // plain check.
        detectedPlayer = detectSpyglassUser();

        if (detectedPlayer == null) {
            detectedPlayer = detectDirectLooking();
        }

        if (detectedPlayer != null) {
            playAttackSound();

            // After a reset currentTarget is null, so any detection here starts a fresh track with
            // lookStartTick set to now.
            if (currentTarget != detectedPlayer) {
                resetTrackingState();
                currentTarget = detectedPlayer;
                lookStartTick = this.f_19797_;
                hasWarned = false;
                activateSkill1();
                isTriggered = true;
                lostVisionCounter = 0;
            }
        }
    }

    private Player detectSpyglassUser() {
        Player closestPlayer = null;
        double closestDistance = SPYGLASS_RANGE;

        for (Player player : getPlayers()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) continue;

            if (player.m_6117_() && player.m_21211_().m_150930_(Items.f_151059_)) {
                double distance = this.m_20270_(player);

                if (distance > SPYGLASS_RANGE) continue;
                if (!this.m_142582_(player)) continue;

                if (isLookingAtWithSpyglass(player)) {
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestPlayer = player;
                    }
                }
            }
        }

        return closestPlayer;
    }

    private Player detectDirectLooking() {
        Player closestPlayer = null;
        double closestDistance = DETECTION_RANGE;

        for (Player player : getPlayers()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) continue;

            // Players using the item are left to detectSpyglassUser so they are never judged by
            // the wider plain-looking cone.
            if (player.m_6117_() && player.m_21211_().m_150930_(Items.f_151059_)) continue;

            double distance = this.m_20270_(player);

            if (distance > DETECTION_RANGE) continue;
            if (!this.m_142582_(player)) continue;

            if (isPlayerLookingAt(player)) {
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestPlayer = player;
                }
            }
        }

        return closestPlayer;
    }

    private void updateLookLogic() {
        if (currentTarget == null) return;

        int elapsedTicks = this.f_19797_ - lookStartTick;

        if (isSkill1Active) {
            if (!hasWarned && elapsedTicks >= WARNING_DELAY_TICKS) {
                hasWarned = true;

                // A player the manager already reports as warned skips the warning and goes
                // straight to skill 2.
                boolean alreadyWarned = checkPlayerAlreadyWarned();

                if (alreadyWarned) {
                    switchToSkill2();
                } else {
                    giveWarningToCurrentPlayer();
                }
            }

            // Skill 2 starts at SKILL1_DURATION_TICKS, measured from the original lookStartTick
            // rather than from the warning.
            if (hasWarned && !isSkill2Active) {
                if (elapsedTicks >= SKILL1_DURATION_TICKS) {
                    switchToSkill2();
                }
            }
        } else if (isSkill2Active) {
            int skill2Elapsed = this.f_19797_ - skill2StartTick;
            if (skill2Elapsed >= SKILL2_PUNISH_TICKS) {
                punishCurrentPlayer();
                // isPunishing stops m_8119_ on both sides; on the client currentTarget is not a
                // ServerPlayer, so only this flag changes there.
                isPunishing = true;
            }
        }
    }

    private boolean checkPlayerAlreadyWarned() {
        if (currentTarget instanceof Player player) {
            return PenaltyWarningManager.hasBeenWarned(player, PenaltyWarningType.ENTITY_STARE);
        }
        return false;
    }

    private void giveWarningToCurrentPlayer() {
        if (currentTarget instanceof Player player) {
            PenaltyWarningManager.markWarned(player, PenaltyWarningType.ENTITY_STARE);

            if (isUsingSpyglass(player)) {
                PenaltyWarningMessages.sendCustomWarning(player, "warning.lwwwwmod.entity_stare.spyglass.first");
            } else {
                PenaltyWarningMessages.sendEntityStareWarning(player);
            }
        }
    }

    private void punishCurrentPlayer() {
        if (currentTarget instanceof ServerPlayer serverPlayer) {
            PenaltyWarningManager.markWarned(serverPlayer, PenaltyWarningType.ENTITY_STARE);

            if (isUsingSpyglass(serverPlayer)) {
                PenaltyWarningMessages.sendCustomWarning(serverPlayer, "warning.lwwwwmod.entity_stare.spyglass.penalty");
            } else {
                PenaltyWarningMessages.sendEntityStarePenalty(serverPlayer);
            }

            // A 600-tick effect at amplifier 0.
            serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 600, 0));

            AttributeInstance affinity = serverPlayer.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity != null) {
                AttributeModifier penalty = affinity.m_22111_(NEON_AFFINITY_PENALTY_UUID);
                // A modifier found under the fixed UUID means the penalty already applies, so it
                // is neither stacked nor sent again to the client.
                if (penalty == null) {
                    penalty = new AttributeModifier(
                            NEON_AFFINITY_PENALTY_UUID,
                            "neon_glimmer_affinity_penalty",
                            -50.0D,
                            AttributeModifier.Operation.ADDITION
                    );
                    affinity.m_22125_(penalty);
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> serverPlayer),
                            new NeonPenaltyStatusPacket(true)
                    );
                }
            }

            // After a penalty the entity calls m_146870_ on itself.
            this.m_146870_();
        }
    }

    private boolean isUsingSpyglass(Player player) {
        return player.m_6117_() && player.m_21211_().m_150930_(Items.f_151059_);
    }

    private void activateSkill1() {
        isSkill1Active = true;
        isSkill2Active = false;
    }

    private void switchToSkill2() {
        isSkill1Active = false;
        isSkill2Active = true;
        skill2StartTick = this.f_19797_;
    }

    private void resetTrackingState() {
        currentTarget = null;
        lookStartTick = 0;
        skill2StartTick = 0;
        hasWarned = false;
        isPunishing = false;
        isSkill1Active = false;
        isSkill2Active = false;
        isTriggered = false;
        lostVisionCounter = 0;
    }

    private void updateEntityRotation() {
        // Only hidden-mode stares turn the entity here; angry rotation is handled by the flight
        // methods.
        if (currentTarget != null && !revealedAngry) {
            double dx = currentTarget.m_20185_() - this.m_20185_();
            double dz = currentTarget.m_20189_() - this.m_20189_();
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;

            m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundInit.TWIST_AROUND_AMBIENT.get();
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // Passes to super only after the entity turns angry.
        if (revealedAngry) {
            super.m_147240_(strength, x, z);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    public boolean m_142391_() {
        return true;
    }

    @Override
    public boolean m_21532_() {
        // True before the reveal and again once angry; false only during the transformation.
        if (revealedAngry) {
            return true;
        }
        return !isRevealed();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // The reverse of m_21532_ within the revealed states: true only while revealed and not yet
        // angry.
        if (revealedAngry) {
            return false;
        }
        return isRevealed();
    }

    @Override
    public boolean m_8023_() {
        return !isRevealed();
    }

    public boolean isSkill1Active() {
        return isSkill1Active;
    }

    public boolean isSkill2Active() {
        return isSkill2Active;
    }

    @Override
    public void m_20254_(int seconds) {
        // Whatever value is requested, super always receives 0 through m_7311_.
        this.m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        // Runs the base behaviour, then forces the same zero value through m_7311_.
        this.m_7311_(0);
    }

    @Override
    public int m_20094_() {
        return 0;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        // Returns null for every DamageSource; sound on damage in this class comes from
        // playHurtSound in m_6469_.
        return null;
    }

    @Override
    public boolean m_147207_(MobEffectInstance effectInstance, @Nullable Entity entity) {
        // Rejects every effect instance, whatever its source.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the angry entity can be harmed, and it plays its own hurt sound first.
        if (revealedAngry) {
            playHurtSound();
            return super.m_6469_(source, amount);
        }

        // Before turning angry the entity is invulnerable and reflects damage back to the attacker
        if (source.m_7639_() instanceof LivingEntity attacker) {
            // The self check prevents the entity from hitting itself in a loop when m_7639_ yields
            // this entity.
            if (attacker != this) {
                attacker.m_6469_(source, amount);
            }
        }

        return false;
    }
}
