/*
 * Defines a GeckoLib-animated monster with two timed actions, both driven from its per-tick
 * override m_8119_. The first is a strike that, 24 ticks after something calls startAttack, blasts
 * a small box around the current target and then cools down. The second is a self-destruct skill
 * that pins the mob in place for 45 ticks and then explodes; it starts by itself at low health
 * near the target, or when a player uses the item matching Items.f_42409_ on it. Both actions keep
 * their flags and angles in synched data entries, and the animation controller reads only those
 * entries. Skill progress goes into the NBT tag so that a reloaded mob resumes its countdown.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedCreeperAttackGoal;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedCreeperFollowGoal;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedCreeperSkillGoal;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonInfectedCreeperEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The animation controller looks up these clips by the exact names given here, so each name
     * must match the animation file.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("ldie");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().then("attack_1", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().then("skill_1", Animation.LoopType.PLAY_ONCE);

    /**
     * Timeline of one strike: tickAttack raises attackTicks once per tick, detonates at 24 and
     * finishes at 34. After that, attackCooldown starts at 160 and drops by one per tick, so the
     * next strike can begin no sooner than 160 ticks later.
     */
    private static final int ATTACK_DURATION = 34;
    private static final int ATTACK_HIT_TICK = 24;
    private static final int ATTACK_INTERVAL = 160;
    /**
     * This is a squared distance, 400 meaning 20 blocks. This class only returns it from
     * getAttackTriggerRangeSqr and never compares against it.
     */
    private static final double ATTACK_TRIGGER_RANGE_SQR = 400.0;
    /**
     * These are half-extents of the blast box around the target's mid-height: 2.5 on each
     * horizontal side and 1.75 up and down, giving a box 5 × 3.5 × 5.
     */
    private static final double EXPLOSION_RADIUS = 2.5;
    private static final double EXPLOSION_VERTICAL_RADIUS = 1.75;
    private static final float EXPLOSION_DAMAGE = 18.0F;
    private static final double EXPLOSION_KNOCKBACK = 0.45;
    private static final double EXPLOSION_UPWARD_KNOCKBACK = 0.25;

    /**
     * The skill can start only when health is below this share of maximum. With the base maximum
     * of 40, health 7.9 qualifies and 8.0 does not.
     */
    private static final float SKILL_HEALTH_FRACTION = 0.2F;
    /**
     * A squared distance: the target must be within 2 blocks.
     */
    private static final double SKILL_TRIGGER_RANGE_SQR = 4.0;
    private static final int SKILL_EXPLODE_TICK = 45;
    private static final float SKILL_EXPLOSION_RADIUS = 8.0F;
    private static final String NBT_SKILLING = "NeonCreeperSkilling";
    private static final String NBT_SKILL_TICKS = "NeonCreeperSkillTicks";
    private static final String NBT_SKILL_YAW = "NeonCreeperSkillYaw";

    /**
     * Animation and rendering read these entries, so every state change below is written through
     * them rather than kept only in the fields.
     */
    private static final EntityDataAccessor<Boolean> IS_MOVING =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_ATTACK_YAW =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ATTACK_PITCH =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SKILLING =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_SKILL_YAW =
            SynchedEntityData.m_135353_(NeonInfectedCreeperEntity.class, EntityDataSerializers.f_135029_);

    /**
     * attackTicks counts tickAttack calls in the current strike. attackHitDone makes the blast
     * fire once per strike even though the tick check uses >=.
     */
    private int attackTicks = 0;
    private int attackCooldown = 0;
    private boolean attackHitDone = false;
    private int skillTicks = 0;
    /**
     * lockedSkillYaw is the facing captured when the skill starts; it is reapplied every skill
     * tick so that rotation goals cannot turn the mob.
     */
    private float lockedSkillYaw = 0.0F;
    /**
     * These hold the previous tick's position for updateMovingState. movingInitialized stops the
     * first comparison from measuring against zero coordinates.
     */
    private double lastX;
    private double lastZ;
    private boolean movingInitialized = false;

    public NeonInfectedCreeperEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 10;
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 0.0D);
    }

    /**
     * Gives each of the six entries its starting value. Every later get or set of these accessors
     * relies on the entry being registered here first.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_ATTACK_PITCH, 0.0F);
        this.f_19804_.m_135372_(DATA_SKILLING, false);
        this.f_19804_.m_135372_(DATA_SKILL_YAW, 0.0F);
    }

    /**
     * The custom skill goal is added at priority 0, ahead of floating and of the attack goal at 2,
     * so the countdown is not overridden.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new NeonInfectedCreeperSkillGoal(this));
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new NeonInfectedCreeperAttackGoal(this));
        this.f_21345_.m_25352_(3, new NeonInfectedCreeperFollowGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.6D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Retaliation is added first; after it come players, villagers and iron golems, in that
        // order.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Only the item matching Items.f_42409_ starts the skill here; any other item falls through to
     * the superclass. If the skill is already running, the method returns CONSUME and costs
     * nothing.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack heldItem = player.m_21120_(hand);

        if (!heldItem.m_150930_(Items.f_42409_)) {
            return super.m_6071_(player, hand);
        }
        if (isUsingSkill()) {
            return InteractionResult.CONSUME;
        }

        // State changes, the sound and the item damage happen only where the level flag is false.
        // The returned result still reflects that flag on both sides.
        if (!this.m_9236_().f_46443_) {
            startSkill();
            this.m_5496_(SoundEvents.f_11942_, 1.0F, 1.0F);
            // The item loses 1 durability unless the player's m_7500_ is true. The callback runs
            // on the hand that held it.
            if (!player.m_7500_()) {
                heldItem.m_41622_(1, player, broken -> broken.m_21190_(hand));
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Clip priority is skill, then attack, then move or idle, each taken straight from the synched
     * flags. The 5 passed to the controller is its transition length in ticks.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main_controller", 5, state -> {
            if (this.f_19804_.m_135370_(DATA_SKILLING)) {
                state.setAnimation(SKILL_ANIMATION);
            } else if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
                state.setAnimation(ATTACK_ANIMATION);
            } else {
                state.setAnimation(this.f_19804_.m_135370_(IS_MOVING) ? MOVE_ANIMATION : IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Nothing below runs where the level flag is true. An active skill short-circuits everything
     * else, including the attack cooldown, so the cooldown is frozen during the countdown.
     * updateMovingState still runs on every path so the moving flag stays current.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (isUsingSkill()) {
            tickSkill();
            updateMovingState();
            return;
        }

        if (shouldStartSkill()) {
            startSkill();
            updateMovingState();
            return;
        }

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (this.isAttacking()) {
            tickAttack();
        }
        updateMovingState();
    }

    /**
     * Movement is measured as horizontal displacement since the last call. The threshold of 0.0001
     * on the squared distance means more than 0.01 blocks per tick counts as moving.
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
        // The entry is written only when its value changes, which avoids a data update every tick.
        if (moving != this.f_19804_.m_135370_(IS_MOVING)) {
            this.f_19804_.m_135381_(IS_MOVING, moving);
        }

        this.lastX = this.m_20185_();
        this.lastZ = this.m_20189_();
    }

    public boolean isUsingSkill() {
        return this.f_19804_.m_135370_(DATA_SKILLING);
    }

    public float getSkillYaw() {
        return this.f_19804_.m_135370_(DATA_SKILL_YAW);
    }

    /**
     * The mob must be alive and not already in the skill, and its health must be strictly under
     * 20% of maximum. It must also have a living target within squared distance 4.
     */
    private boolean shouldStartSkill() {
        if (!this.m_6084_() || isUsingSkill()) {
            return false;
        }
        if (this.m_21223_() >= this.m_21233_() * SKILL_HEALTH_FRACTION) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_() && this.m_20280_(target) <= SKILL_TRIGGER_RANGE_SQR;
    }

    /**
     * An attack in progress is cancelled here without going through endAttack. Its cooldown is
     * therefore not set, but that hardly matters because the mob is removed once the skill ends.
     */
    private void startSkill() {
        this.attackTicks = 0;
        this.attackHitDone = false;
        this.f_19804_.m_135381_(DATA_ATTACKING, false);

        this.skillTicks = 0;
        this.lockedSkillYaw = this.m_146908_();
        this.f_19804_.m_135381_(DATA_SKILL_YAW, this.lockedSkillYaw);
        this.f_19804_.m_135381_(DATA_SKILLING, true);
        this.m_21530_();
        this.m_21573_().m_26573_();
        this.stopHorizontalMovement();
        this.lockSkillPose();
    }

    /**
     * If the mob dies mid-countdown, the skill flag is cleared and nothing explodes. Otherwise the
     * explosion comes on the 45th call; a value loaded from NBT at or above 45 detonates on the
     * first tick.
     */
    private void tickSkill() {
        if (!this.m_6084_()) {
            this.f_19804_.m_135381_(DATA_SKILLING, false);
            return;
        }

        this.lockSkillPose();
        this.skillTicks++;
        if (this.skillTicks >= SKILL_EXPLODE_TICK) {
            detonateSkill();
        }
    }

    /**
     * The yaw is reapplied through three rotation setters and the pitch is set to 0 on every skill
     * tick. Navigation and horizontal velocity are also stopped, so the mob stays frozen facing
     * where it was when the skill began.
     */
    public void lockSkillPose() {
        this.m_146922_(this.lockedSkillYaw);
        this.m_5618_(this.lockedSkillYaw);
        this.m_5616_(this.lockedSkillYaw);
        this.m_146926_(0.0F);
        this.m_21573_().m_26573_();
        this.stopHorizontalMovement();
    }

    /**
     * The explosion is centred on the mob itself, with radius 8 and ExplosionInteraction.NONE.
     * m_146870_ is called afterwards whether or not the level is a ServerLevel.
     */
    private void detonateSkill() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), SKILL_EXPLOSION_RADIUS, Level.ExplosionInteraction.NONE);
        }
        this.m_146870_();
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    public float getAttackYaw() {
        return this.f_19804_.m_135370_(DATA_ATTACK_YAW);
    }

    public float getAttackPitch() {
        return this.f_19804_.m_135370_(DATA_ATTACK_PITCH);
    }

    /**
     * This holds the gating that startAttack rechecks. An attack cannot begin during the skill,
     * during another attack, or while the cooldown is above zero.
     */
    public boolean canStartAttack() {
        return !this.m_9236_().f_46443_
                && this.m_6084_()
                && !isUsingSkill()
                && !isAttacking()
                && this.attackCooldown <= 0;
    }

    public double getAttackTriggerRangeSqr() {
        return ATTACK_TRIGGER_RANGE_SQR;
    }

    public void startAttack() {
        if (!canStartAttack()) {
            return;
        }

        // A strike needs a living target at the moment it starts. Without one, the call changes
        // nothing and sets no cooldown.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        this.attackTicks = 0;
        this.attackHitDone = false;
        this.f_19804_.m_135381_(DATA_ATTACKING, true);
        faceTarget(target);
        this.m_21573_().m_26573_();
        this.stopHorizontalMovement();
    }

    /**
     * The mob re-aims each tick only while the target is alive; otherwise it keeps its last
     * facing. If the mob dies, endAttack still runs, which resets the state and starts the
     * cooldown.
     */
    private void tickAttack() {
        if (!this.m_6084_()) {
            endAttack();
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            faceTarget(target);
        }

        this.m_21573_().m_26573_();
        this.stopHorizontalMovement();
        this.attackTicks++;

        if (!this.attackHitDone && this.attackTicks >= ATTACK_HIT_TICK) {
            this.attackHitDone = true;
            this.m_5496_(SoundInit.NEON_INFECTED_CREEPER_ATTACK.get(), 1.0F, 1.0F);
            detonateAtTarget();
        }

        if (this.attackTicks >= ATTACK_DURATION) {
            endAttack();
        }
    }

    /**
     * This is the only place the cooldown is set, so every strike that completes or is aborted by
     * death waits 160 ticks.
     */
    private void endAttack() {
        this.attackTicks = 0;
        this.attackHitDone = false;
        this.f_19804_.m_135381_(DATA_ATTACKING, false);
        this.attackCooldown = ATTACK_INTERVAL;
    }

    /**
     * Only the second (vertical) component of the velocity is kept, so falling continues while
     * sideways motion stops.
     */
    private void stopHorizontalMovement() {
        Vec3 movement = this.m_20184_();
        this.m_20334_(0.0D, movement.f_82480_, 0.0D);
    }

    /**
     * While attacking or in the skill, the travel input has its first and third components zeroed.
     * Without this, goals or pushes could still drift the mob sideways.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (!this.isAttacking() && !isUsingSkill()) {
            super.m_7023_(travelVector);
            return;
        }

        super.m_7023_(new Vec3(0.0D, travelVector.f_82480_, 0.0D));
    }

    /**
     * The angle from m_14136_ is turned from radians into degrees, and the yaw is offset by 90
     * while the pitch is negated. Both are stored in the synched entries behind getAttackYaw and
     * getAttackPitch, and also applied directly to the mob's rotation.
     */
    public void faceTarget(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20188_() - this.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180.0D / Math.PI));

        this.f_19804_.m_135381_(DATA_ATTACK_YAW, yaw);
        this.f_19804_.m_135381_(DATA_ATTACK_PITCH, pitch);

        this.m_146922_(yaw);
        this.m_5618_(yaw);
        this.m_5616_(yaw);
        this.m_146926_(pitch);
        this.m_21563_().m_24960_(target, 360.0F, 360.0F);
    }

    /**
     * The blast is centred at the target's position raised by half its m_20206_ value. The target
     * is looked up again at hit time, so a target that died or was cleared during the wind-up
     * cancels the blast.
     */
    private void detonateAtTarget() {
        LivingEntity target = this.m_5448_();
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || target == null || !target.m_6084_()) {
            return;
        }

        double x = target.m_20185_();
        double y = target.m_20186_() + target.m_20206_() * 0.5D;
        double z = target.m_20189_();

        serverLevel.m_8767_(ParticleTypes.f_123813_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8F, 1.35F);

        AABB area = new AABB(
                x - EXPLOSION_RADIUS, y - EXPLOSION_VERTICAL_RADIUS, z - EXPLOSION_RADIUS,
                x + EXPLOSION_RADIUS, y + EXPLOSION_VERTICAL_RADIUS, z + EXPLOSION_RADIUS
        );

        // Every living entity in the box that passes canExplosionHit is damaged, not only the
        // target. Other monsters can be hit as well, unless both they and this mob have neon
        // affinity.
        List<LivingEntity> victims = serverLevel.m_6443_(LivingEntity.class, area, this::canExplosionHit);
        for (LivingEntity victim : victims) {
            Vec3 offset = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D).m_82492_(x, y, z);
            // 每次爆炸都对目标造成一次独立伤害：先把无敌帧归零。
            victim.f_19802_ = 0;
            // Knockback is applied only when the damage call returns true. For a horizontal offset
            // of (3, 4), the unit direction is (0.6, 0.8) and the push is (0.27, 0.25 up, 0.36).
            if (victim.m_6469_(this.m_269291_().m_269036_(this, this), EXPLOSION_DAMAGE)) {
                Vec3 horizontal = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
                // When a victim is straight above or below the centre, the push is skipped, which
                // avoids normalising a zero vector.
                if (horizontal.m_82556_() > 0.0001D) {
                    Vec3 push = horizontal.m_82541_().m_82490_(EXPLOSION_KNOCKBACK);
                    victim.m_5997_(push.f_82479_, EXPLOSION_UPWARD_KNOCKBACK, push.f_82481_);
                }
            }
        }
    }

    /**
     * This excludes the mob itself, entities that are not alive, players whose m_7500_ or m_5833_
     * is true, and neon allies.
     */
    private boolean canExplosionHit(LivingEntity entity) {
        if (entity == this || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return !isFriendly(entity);
    }

    /**
     * Both sides must have an affinity of at least 1. A mob whose own affinity is below 1 treats
     * nothing as friendly.
     */
    private boolean isFriendly(LivingEntity entity) {
        return getNeonAffinity(this) >= 1.0D && getNeonAffinity(entity) >= 1.0D;
    }

    /**
     * An entity without the attribute counts as 0, so it never qualifies as friendly.
     */
    private static double getNeonAffinity(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return attribute != null ? attribute.m_22135_() : 0.0D;
    }

    /**
     * All three keys are written even when the skill is inactive. Loading checks the flag before
     * using the other two.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(NBT_SKILLING, this.isUsingSkill());
        tag.m_128405_(NBT_SKILL_TICKS, this.skillTicks);
        tag.m_128350_(NBT_SKILL_YAW, this.lockedSkillYaw);
    }

    /**
     * Only an active skill is restored; attack state and cooldown are not saved, so a reloaded mob
     * can strike at once. The data entries are set here as well as the fields, so the animation
     * resumes on the skill clip.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128471_(NBT_SKILLING)) {
            this.skillTicks = tag.m_128451_(NBT_SKILL_TICKS);
            this.lockedSkillYaw = tag.m_128457_(NBT_SKILL_YAW);
            this.f_19804_.m_135381_(DATA_SKILL_YAW, this.lockedSkillYaw);
            this.f_19804_.m_135381_(DATA_SKILLING, true);
            this.m_21530_();
        }
    }

    /**
     * While the skill runs, and only where the level flag is false, damage from sources outside
     * the f_268738_ tag is cut to 30% before the superclass applies it. For example, 10 becomes 3.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.isUsingSkill() && !this.m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_)) {
            amount *= 0.3F;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11836_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11835_;
    }
}
