/*
 * Implements a GeckoLib-animated hostile mob whose melee attack is a timed state machine advanced
 * by the tick method. The attack goal calls canStartAttack and startAttack. startAttack sets the
 * attacking flag and the synced attack type to 1. tickAttack then checks for one hit partway
 * through, ends the attack and starts a cooldown; the hit check also opens a flee window, read
 * through isFleeing, when the target is still alive. Two synced values, the attack type and a
 * moving flag, are read by the other branch of the tick method and by the animation controllers to
 * pick move, idle and attack animations.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.effect.NeonAffinityEffectHelper;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedBabyZombieAttackGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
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

public class NeonInfectedBabyZombieEntity extends Monster implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ATTACK1_ANIMATION =
            RawAnimation.begin().then("attack1", Animation.LoopType.PLAY_ONCE);

    /**
     * Timings are in ticks. attackTicks starts at 0 and rises once per tick, so the hit check
     * fires at 5 and the attack ends at 15, followed by a 10-tick cooldown. ATTACK_RANGE_SQR is
     * 1.5 blocks squared.
     */
    private static final int ATTACK_DURATION = 15;
    private static final int ATTACK_HIT_TICK = 5;
    private static final int FLEE_DURATION = 40;
    private static final int ATTACK_COOLDOWN = 10;
    private static final double ATTACK_RANGE_SQR = 2.25D;
    private static final float ATTACK_DAMAGE = 5.0F;
    private static final double KNOCKBACK_STRENGTH = 0.4D;

    /**
     * IS_MOVING selects the base animation. DATA_ATTACK_TYPE drives the attack controller: 1 means
     * attack1 is playing and 0 means no attack.
     */
    private static final EntityDataAccessor<Boolean> IS_MOVING =
            SynchedEntityData.m_135353_(NeonInfectedBabyZombieEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(NeonInfectedBabyZombieEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The attack, flee and cooldown fields are advanced only in the branch of the tick method
     * where f_46443_ is false. lastSyncedAttackType is used only by the other branch, to spot
     * changes in DATA_ATTACK_TYPE.
     */
    private boolean attacking = false;
    private int attackTicks = 0;
    private int fleeTicks = 0;
    private int attackCooldown = 0;
    private boolean hitDone = false;
    private int lastSyncedAttackType = 0;
    private double lastX;
    private double lastZ;
    private boolean movingInitialized = false;

    public NeonInfectedBabyZombieEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 0.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Gives both synced values their starting states, not moving and no attack, before
        // anything reads them.
        this.f_19804_.m_135372_(IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
    }

    @Override
    protected void m_8099_() {
        // Goals get priorities 0 to 7, with the custom attack goal right after floating. Target
        // goals list the last attacker first, then players, villagers and iron golems.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new NeonInfectedBabyZombieAttackGoal(this, 1.0D));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The base controller blends over 5 ticks and picks move or idle from the synced moving
        // flag on every evaluation, always returning CONTINUE.
        controllers.add(new AnimationController<>(this, "base_controller", 5, state -> {
            state.setAnimation(this.f_19804_.m_135370_(IS_MOVING) ? MOVE_ANIMATION : IDLE_ANIMATION);
            return PlayState.CONTINUE;
        }));

        // The attack controller has no blend time. attack1 starts only through triggerAnim in the
        // tick method, and attackPredicate keeps it playing while the synced type stays non-zero.
        controllers.add(new AnimationController<>(this, "attack_controller", 0, this::attackPredicate)
                .triggerableAnim("attack1", ATTACK1_ANIMATION));
    }

    private PlayState attackPredicate(AnimationState<NeonInfectedBabyZombieEntity> state) {
        // Keep attack controller running until attack state ends on the server (synced via entity data).
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0 ? PlayState.CONTINUE : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // When f_46443_ is set, this branch only reacts to changes in the synced attack type. A
        // change to 1 triggers attack1, and any other new value stops the attack controller.
        // Storing the seen value makes each change act once. It returns before any timer runs.
        if (this.m_9236_().f_46443_) {
            int currentType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            if (currentType != this.lastSyncedAttackType) {
                if (currentType == 1) {
                    this.triggerAnim("attack_controller", "attack1");
                } else {
                    resetAttackAnimation();
                }
                this.lastSyncedAttackType = currentType;
            }
            return;
        }

        // Order matters. A cooldown set inside tickAttack is first decremented on the next tick.
        // fleeTicks set at the hit tick is decremented within that same tick, leaving 39.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (this.attacking) {
            tickAttack();
        }

        if (this.fleeTicks > 0) {
            this.fleeTicks--;
        }

        updateMovingState();
    }

    /**
     * Finds this entity's animation manager by m_19879_ and stops the first controller named
     * attack_controller. If there is no manager yet, nothing happens.
     */
    private void resetAttackAnimation() {
        AnimatableManager<GeoAnimatable> manager = this.getAnimatableInstanceCache().getManagerForId(this.m_19879_());
        if (manager == null) {
            return;
        }
        for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
            if ("attack_controller".equals(controller.getName())) {
                controller.stop();
                break;
            }
        }
    }

    /**
     * The first call only records the position, so no step is measured from an unset origin. After
     * that, the mob counts as moving when the squared horizontal step since the last tick exceeds
     * 1.0E-4, a step of 0.01 blocks. For example, 0.005 in x plus 0.005 in z gives 5.0E-5, which
     * counts as still. The synced flag is written only when it changes.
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
        boolean moving = dx * dx + dz * dz > 1.0E-4D;
        if (moving != this.f_19804_.m_135370_(IS_MOVING)) {
            this.f_19804_.m_135381_(IS_MOVING, moving);
        }

        this.lastX = this.m_20185_();
        this.lastZ = this.m_20189_();
    }

    public boolean isAttacking() {
        return this.attacking;
    }

    public boolean isFleeing() {
        return this.fleeTicks > 0;
    }

    /**
     * Returns false when f_46443_ is set, when m_6084_ fails for this mob, during an attack,
     * during the flee window, or during cooldown.
     */
    public boolean canStartAttack() {
        return !this.m_9236_().f_46443_
                && this.m_6084_()
                && !this.attacking
                && this.fleeTicks <= 0
                && this.attackCooldown <= 0;
    }

    /**
     * Also refuses when there is no target, the target fails m_6084_, isFriendly holds, or the
     * target is a player for whom m_7500_ or m_5833_ is true. On success it resets the attack
     * counters and sets the synced type to 1.
     */
    public void startAttack() {
        if (!this.canStartAttack()) {
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) {
            return;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }

        this.attacking = true;
        this.attackTicks = 0;
        this.hitDone = false;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 1);
    }

    /**
     * Example: five calls after startAttack, attackTicks is 5 and the single hit check runs. If
     * the target still exists and passes m_6084_, doAttackHit runs and fleeTicks becomes 40, even
     * when doAttackHit then returns early because of range or friendliness. At 15 the attack ends.
     */
    private void tickAttack() {
        this.attackTicks++;
        if (!this.hitDone && this.attackTicks >= ATTACK_HIT_TICK) {
            this.hitDone = true;
            LivingEntity target = this.m_5448_();
            if (target != null && target.m_6084_()) {
                doAttackHit(target);
                this.fleeTicks = FLEE_DURATION;
            }
        }

        if (this.attackTicks >= ATTACK_DURATION) {
            this.attacking = false;
            this.attackTicks = 0;
            this.hitDone = false;
            this.attackCooldown = ATTACK_COOLDOWN;
            // Setting the type back to 0 is what stops the attack controller on the other side,
            // through resetAttackAnimation and attackPredicate.
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
        }
    }

    private void doAttackHit(LivingEntity target) {
        // Friendliness, range and player state are checked again because the target can move or
        // change during the five ticks since startAttack.
        if (this.isFriendly(target)) {
            return;
        }
        if (this.m_20280_(target) > ATTACK_RANGE_SQR) {
            return;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }

        DamageSource source = this.m_269291_().m_269333_(this);
        // The affinity effect is applied before damage. If m_6469_ returns false, the effect still
        // stays, but knockback, particles and sound are skipped.
        target.f_19802_ = 0;
        NeonAffinityEffectHelper.applyZombieEffect(this, target);
        boolean hurt = target.m_6469_(source, ATTACK_DAMAGE);
        if (!hurt) {
            return;
        }

        // Knockback direction is the normalized horizontal vector from this mob to the target,
        // falling back to (0, 0, 1) when both share x and z. Example: a target 3 away in x and 4
        // in z gives (0.6, 0, 0.8), passed as -0.6 and -0.8.
        Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
        Vec3 horizontal = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();
        target.m_147240_(KNOCKBACK_STRENGTH, -horizontal.f_82479_, -horizontal.f_82481_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Six particles spawn at the target's y plus half of m_20206_, and the sound plays at
            // the target's position.
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(),
                    6, 0.25D, 0.3D, 0.25D, 0.05D);
            serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12318_, this.m_5720_(), 0.8F, 1.25F);
        }
    }

    /**
     * Exposes the same squared limit that doAttackHit checks, so callers can compare against it.
     */
    public double getAttackRangeSqr() {
        return ATTACK_RANGE_SQR;
    }

    private boolean isFriendly(LivingEntity entity) {
        // An entity is friendly only when both this mob and that entity have neon affinity of at
        // least 1.0. With this mob at 1.0 and a target at 0.5, the target is still attacked.
        if (getNeonAffinity(this) < 1.0D) return false;
        return getNeonAffinity(entity) >= 1.0D;
    }

    private static double getNeonAffinity(LivingEntity entity) {
        // An entity without the attribute counts as affinity 0, so it is never friendly.
        AttributeInstance attribute = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return attribute != null ? attribute.m_22135_() : 0.0D;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12608_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12603_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12614_, 0.15F, 1.5F);
    }

    @Override
    public float m_6100_() {
        return 1.5F;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }
}
