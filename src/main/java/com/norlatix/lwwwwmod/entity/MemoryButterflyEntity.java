/*
 * A flying mob that drifts about, now and then lands to rest, follows the nearest player holding
 * an item whose registry id contains "soul_lantern" or "soul_torch", and, once given a healing
 * target, flies to it and restores up to 10 health. State is split between synced flags (resting,
 * moving, landed, healing mode, followed player UUID), which both sides read, and fields used only
 * where m_5776_() is false (timers, the healing target, the contact cooldown map). In that branch
 * m_8119_ runs follow updates, healing-target checks, player scans every 10th f_19797_ value, the
 * rest countdown and cooldown cleanup. The four goals and the custom navigation choose
 * destinations, and the inner MoveControl turns them into a velocity it sets directly. Contact
 * with a player grants the MEMORY_INFLUX effect at most once per 2000 ms per player, and the
 * client side only spawns particles and picks animations.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MemoryButterflyEntity extends net.minecraft.world.entity.PathfinderMob implements GeoEntity, EternalEntity {

    /**
     * Synced boolean flags, with defaults registered in m_8097_; resting, landed and healing
     * choose the movement branch in m_7023_ and MoveControl, and resting also chooses the
     * animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_RESTING = SynchedEntityData.m_135353_(MemoryButterflyEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(MemoryButterflyEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_LANDED = SynchedEntityData.m_135353_(MemoryButterflyEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_HEALING_MODE = SynchedEntityData.m_135353_(MemoryButterflyEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Empty when not following; isFollowing tests for presence, and getFollowingPlayer resolves
     * the UUID through the level on every call.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_FOLLOWING_PLAYER = SynchedEntityData.m_135353_(MemoryButterflyEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Serves both as the ring radius in generateFollowTarget and as the near/far threshold in
     * updateFollowing.
     */
    private static final double FOLLOW_RADIUS = 4.0;
    /**
     * Used as a modulus on f_19797_ in m_8119_, so checkForSoulLanternPlayers runs when the count
     * is 0, 10, 20 and so on.
     */
    private static final int FOLLOW_CHECK_INTERVAL = 10;
    /**
     * Counted down once per updateFollowing call; a new follow point is chosen only when it
     * reaches zero, then it is reset to FAST_UPDATE_INTERVAL or SLOW_UPDATE_INTERVAL.
     */
    private int followCheckCooldown = 0;
    private net.minecraft.world.phys.Vec3 followTargetPos = null;
    private int followWanderTimer = 0;
    /**
     * Passed to navigation as the speed modifier; MoveControl multiplies it by 0.15, so far
     * following moves about 0.225 per call horizontally and near following about 0.09.
     */
    private static final double FAST_SPEED = 1.5;
    private static final double SLOW_SPEED = 0.6;
    private static final int FAST_UPDATE_INTERVAL = 5;
    private static final int SLOW_UPDATE_INTERVAL = 20;
    private int currentUpdateInterval = FAST_UPDATE_INTERVAL;

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation IDLE_2_ANIMATION = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation REST_ANIMATION = RawAnimation.begin().thenLoop("rest");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int particleTick = 0;
    private int restTimer = 0;
    /**
     * Refreshed in m_8119_ where m_5776_() is false, and compared with the current position in
     * m_7023_ to decide DATA_IS_MOVING.
     */
    private net.minecraft.world.phys.Vec3 lastPosition = net.minecraft.world.phys.Vec3.f_82478_;
    /**
     * Nothing in this class reads these two flags except their own EternalEntity accessors.
     */
    private boolean lwmod$eternal = true;
    private boolean lwmod$aggressiveEternal = true;

    /**
     * The UUID survives saving and loading, while healingTarget is only the resolved reference and
     * stays null until updateHealingTarget finds the entity again.
     */
    @Nullable
    private UUID healingTargetUuid;

    @Nullable
    private LivingEntity healingTarget;

    private int healingCheckCooldown = 0;
    private static final int HEALING_CHECK_INTERVAL = 10;

    /**
     * Maps each player UUID to the System.currentTimeMillis() value of its last contact; entries
     * older than twice COOLDOWN_TIME are pruned every 100th f_19797_ value.
     */
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();
    /**
     * Milliseconds of wall-clock time, not ticks, so the cooldown is 2 seconds however fast the
     * world runs.
     */
    private static final long COOLDOWN_TIME = 2000;

    /**
     * Either 0 or 1; the animation predicate plays idle for 0 and idle_2 for 1, and stopResting
     * rolls it again.
     */
    private int idleVariant;

    /**
     * Repulsion applies only between healing butterflies closer than REPULSION_RADIUS, fades with
     * distance, and doubles below MIN_DISTANCE.
     */
    private static final double REPULSION_RADIUS = 2.0;
    private static final double REPULSION_FORCE = 0.05;
    private static final double MIN_DISTANCE = 0.5;

    public MemoryButterflyEntity(EntityType<? extends net.minecraft.world.entity.PathfinderMob> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        // This matches stopResting, which also passes true; startResting passes false for the time
        // the butterfly is resting.
        this.m_20242_(true);

        // A replacement MoveControl whose three cases are checked in order (resting, healing,
        // MOVE_TO); each one sets velocity outright rather than adding to it.
        this.f_21342_ = new MoveControl(this) {
            @Override
            public void m_8126_() {
                // While resting the velocity is halved on every call, for example 0.4 then 0.2
                // then 0.1, and no new movement is started.
                if (MemoryButterflyEntity.this.isResting()) {
                    this.f_24974_.m_20256_(this.f_24974_.m_20184_().m_82542_(0.5, 0.5, 0.5));
                    return;
                }

                // Healing steering ignores the wanted position and aims at the live target; if the
                // target is missing, dead or at zero health, control falls through to the MOVE_TO
                // case.
                if (MemoryButterflyEntity.this.isHealingMode()) {
                    LivingEntity target = MemoryButterflyEntity.this.healingTarget;
                    if (target != null && target.m_6084_() && target.m_21223_() > 0) {
                        // Aims at the target's base position raised by half of m_20206_().
                        net.minecraft.world.phys.Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                        net.minecraft.world.phys.Vec3 currentPos = this.f_24974_.m_20182_(); // 获取当前位置
                        net.minecraft.world.phys.Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
                        double distance = currentPos.m_82554_(targetPos);

                        // Example: 5 blocks from the target the velocity is 0.3 along the
                        // direction plus repulsion; within 2 blocks it drops to 0.1.
                        double speed = 0.3;
                        if (distance < 2.0) {
                            speed = 0.1;
                        }

                        // Repulsion is added after scaling; each force is at most 0.05 (0.1 when
                        // doubled) and the sum is averaged, so it never exceeds 0.1 in length.
                        net.minecraft.world.phys.Vec3 repulsionForce = MemoryButterflyEntity.this.calculateRepulsionForce();
                        net.minecraft.world.phys.Vec3 combinedDirection = direction.m_82490_(speed).m_82549_(repulsionForce);
                        this.f_24974_.m_20334_(combinedDirection.f_82479_, combinedDirection.f_82480_, combinedDirection.f_82481_);

                        // Yaw is only turned when the horizontal part of the direction has squared
                        // length above 0.0001; for nearly vertical motion atan2 of tiny components
                        // would give an arbitrary heading.
                        if (direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_ > 0.0001) {
                            // atan2(z, x) in degrees minus 90 gives the target yaw, which is
                            // passed to m_24991_ with a 10 degree limit.
                            float targetYRot = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) - 90.0F;
                            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), targetYRot, 10.0F));
                        }
                        return;
                    }
                }

                // With no else branch, any operation other than MOVE_TO leaves the velocity as it
                // is.
                if (this.f_24981_ == MoveControl.Operation.MOVE_TO) {
                    net.minecraft.world.phys.Vec3 target = new net.minecraft.world.phys.Vec3(this.f_24975_, this.f_24976_, this.f_24977_);
                    net.minecraft.world.phys.Vec3 direction = target.m_82546_(this.f_24974_.m_20182_()).m_82541_();

                    // Horizontal speed is applied to the x and z of the full 3D unit direction, so
                    // a steep climb or drop shrinks horizontal speed while vertical speed is
                    // worked out separately below.
                    double speed = this.f_24978_ * 0.15;
                    double dx = direction.f_82479_ * speed;
                    double dz = direction.f_82481_ * speed;

                    double dy = 0;
                    double heightDiff = this.f_24976_ - this.f_24974_.m_20186_();
                    // Example: a gap of 3 gives min(0.3, 0.05) = 0.05, a gap of 0.3 gives 0.03,
                    // and a gap of 0.08 gives 0 because it is within the 0.1 dead zone.
                    if (Math.abs(heightDiff) > 0.1) {
                        dy = Math.signum(heightDiff) * Math.min(Math.abs(heightDiff) * 0.1, 0.05);
                    }

                    this.f_24974_.m_20334_(dx, dy, dz);

                    if (dx * dx + dz * dz > 0.0001) {
                        float targetYRot = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                        this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), targetYRot, 10.0F));
                    }
                }
            }
        };

        this.lastPosition = this.m_20182_();
        this.idleVariant = this.f_19796_.m_188503_(2);
    }

    @Override
    public void lwmod$setEternal(boolean eternal) {
        this.lwmod$eternal = eternal;
    }

    @Override
    public boolean lwmod$isEternal() {
        return this.lwmod$eternal;
    }

    @Override
    public void lwmod$setAggressiveEternal(boolean aggressive) {
        this.lwmod$aggressiveEternal = aggressive;
    }

    @Override
    public boolean lwmod$isAggressiveEternal() {
        return this.lwmod$aggressiveEternal;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RESTING, false);
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_HAS_LANDED, false);

        this.f_19804_.m_135372_(DATA_HEALING_MODE, false);

        this.f_19804_.m_135372_(DATA_FOLLOWING_PLAYER, java.util.Optional.empty());
    }

    /**
     * Attribute defaults on top of PathfinderMob's base builder: 4.0 for f_22276_, 0.6 for
     * f_22280_, 0.2 for f_22279_ and 12.0 for f_22277_.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 4.0)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22279_, 0.2)
                .m_22268_(Attributes.f_22277_, 12.0);
    }

    @Override
    protected void m_8099_() {
        // Rest, follow, wander and heal each declare Flag.MOVE; their start checks on healing and
        // resting keep them apart, and the priority order decides between rest and wander when
        // both could start.
        this.f_21345_.m_25352_(0, new ButterflyRestGoal(this, 0.1));
        this.f_21345_.m_25352_(1, new ButterflyFollowGoal(this, 0.8));
        this.f_21345_.m_25352_(2, new ButterflyWanderGoal(this, 0.8));

        this.f_21345_.m_25352_(3, new ButterflyHealGoal(this, 1.0));

        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new FloatGoal(this));
    }

    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation m_6037_(Level level) {
        // Supplies the custom navigation, whose overridden m_26519_ is the single entry point
        // every goal and updateFollowing use to request movement.
        return new ButterflyFlyingPathNavigation(this, level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a transition length of 5; the predicate re-selects the animation on
        // each evaluation.
        controllers.add(new AnimationController<>(this, "controller", 5, this::predicate));
    }

    /**
     * Always returns CONTINUE, so the controller never stops; switching between rest and idle is
     * done only by swapping the looping animation.
     */
    private PlayState predicate(AnimationState<MemoryButterflyEntity> event) {
        if (this.isResting()) {
            event.getController().setAnimation(REST_ANIMATION);
        } else {
            if (this.idleVariant == 0) {
                event.getController().setAnimation(IDLE_ANIMATION);
            } else {
                event.getController().setAnimation(IDLE_2_ANIMATION);
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * 获取跟随的玩家
     */
    @Nullable
    public Player getFollowingPlayer() {
        // Returns null both when no UUID is stored and when the level cannot find that player, so
        // callers treat either case as a lost follow target.
        Optional<UUID> uuid = this.f_19804_.m_135370_(DATA_FOLLOWING_PLAYER);
        if (uuid.isPresent()) {
            return this.m_9236_().m_46003_(uuid.get());
        }
        return null;
    }

    /**
     * 设置跟随的玩家
     */
    public void setFollowingPlayer(@Nullable Player player) {
        if (player != null) {
            // Starting to follow also ends any rest; clearing the follow drops followTargetPos so
            // no stale point survives.
            this.f_19804_.m_135381_(DATA_FOLLOWING_PLAYER, Optional.of(player.m_20148_()));
            this.stopResting();
        } else {
            this.f_19804_.m_135381_(DATA_FOLLOWING_PLAYER, Optional.empty());
            this.followTargetPos = null;
        }
    }

    /**
     * 检查是否正在跟随玩家
     */
    public boolean isFollowing() {
        return this.f_19804_.m_135370_(DATA_FOLLOWING_PLAYER).isPresent();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected boolean m_142039_() {
        // Returns false only while resting.
        return !this.isResting();
    }

    @Override
    public boolean m_20068_() {
        // During the resting descent this returns false (not yet landed) and afterwards true; at
        // all other times it returns true. The descent in m_7023_ applies its own gravity.
        if (this.isResting()) {
            return this.hasLanded();
        }
        return true;
    }

    @Override
    public boolean m_7337_(net.minecraft.world.entity.Entity entity) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(net.minecraft.world.entity.Entity entity) {
    }

    /**
     * 无摔落伤害
     */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    /**
     * 无敌
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Rejects every source and amount before any superclass logic runs, so no damage is ever
        // applied through this path.
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    /**
     * 无法被药水效果影响
     */
    @Override
    public boolean m_147207_(MobEffectInstance effectInstance, net.minecraft.world.entity.Entity entity) {
        return false;
    }

    public boolean m_6126_() {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_6090_() {
        // The healing check comes first; otherwise this returns false only during the airborne
        // part of resting, before landing.
        if (this.isHealingMode()) {
            return true;
        }
        if (this.isResting() && !this.hasLanded()) {
            return false;
        }
        return true;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return false;
    }

    @Override
    protected boolean m_6107_() {
        return false;
    }

    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 travelVector) {
        if (this.isHealingMode()) {
            if (this.m_21515_() || this.m_6109_()) {
                net.minecraft.world.phys.Vec3 delta = this.m_20184_();
                // Position is set directly to position plus delta through m_6034_, unlike the
                // descent and fluid branches, which move through m_6478_(MoverType.SELF, ...); the
                // delta comes from MoveControl's healing case.
                this.m_6034_(
                        this.m_20185_() + delta.f_82479_,
                        this.m_20186_() + delta.f_82480_,
                        this.m_20189_() + delta.f_82481_
                );

                if (delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_ > 0.0001) {
                    float targetYRot = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * (180.0 / Math.PI)) - 90.0F;
                    // Uses this class's m_21376_ with a 10 degree cap and copies the result into
                    // f_20885_ so both rotations turn together.
                    this.m_146922_(this.m_21376_(this.m_146908_(), targetYRot, 10.0F));
                    this.f_20885_ = this.m_146908_();
                }
            }

            this.m_267651_(false);
            return;
        }

        if (this.isResting() && !this.hasLanded()) {
            if (this.m_21515_() || this.m_6109_()) {
                net.minecraft.world.phys.Vec3 delta = this.m_20184_();
                // Applies its own gravity and drag on every call: vertical speed goes 0, -0.08,
                // -0.16, -0.24 while a horizontal 0.3 becomes 0.294, then 0.288.
                double gravity = 0.08;
                double newY = delta.f_82480_ - gravity;

                double drag = 0.98;
                double newX = delta.f_82479_ * drag;
                double newZ = delta.f_82481_ * drag;

                this.m_20334_(newX, newY, newZ);
                this.m_6478_(MoverType.SELF, this.m_20184_());

                // Once m_20096_() or f_19863_ reports contact, the butterfly is marked landed and
                // its velocity zeroed, so the next call takes the grounded branch and m_20068_
                // flips to true.
                if (this.m_20096_() || this.f_19863_) {
                    this.setHasLanded(true);
                    this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                }
            }

            this.m_267651_(false);
            return;
        }

        if (this.isResting() && this.hasLanded()) {
            // The landed rest cancels any velocity on every call, so pushes or leftover motion
            // cannot shift it.
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            this.m_267651_(false);
            return;
        }

        if (this.m_21515_() || this.m_6109_()) {
            if (this.m_20072_()) {
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.800000011920929D));
            } else if (this.m_20077_()) {
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.5D));
            } else {
                // Accelerates with m_19920_ at m_6113_() times 0.2, turns toward the resulting
                // velocity by at most 8 degrees, moves by the delta directly, then keeps 95% of
                // the velocity (0.2 becomes 0.19, then 0.1805).
                float speed = this.m_6113_() * 0.2F;
                this.m_19920_(speed, travelVector);

                net.minecraft.world.phys.Vec3 delta = this.m_20184_();

                float currentYRot = this.m_146908_();
                float targetYRot = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * (180.0 / Math.PI)) - 90.0F;

                float smoothedYRot = this.m_21376_(currentYRot, targetYRot, 8.0F);

                this.m_146922_(smoothedYRot);
                this.f_20885_ = smoothedYRot;

                double newX = this.m_20185_() + delta.f_82479_;
                double newY = this.m_20186_() + delta.f_82480_;
                double newZ = this.m_20189_() + delta.f_82481_;
                this.m_6034_(newX, newY, newZ);

                this.m_20256_(delta.m_82490_(0.949999988079071D));

                if (!this.m_9236_().m_5776_()) {
                    // The butterfly counts as moving when m_82557_ from lastPosition exceeds
                    // 0.0001; lastPosition is refreshed in m_8119_.
                    double movementDistance = this.m_20182_().m_82557_(this.lastPosition);
                    boolean isMoving = movementDistance > 0.0001;
                    this.f_19804_.m_135381_(DATA_IS_MOVING, isMoving);
                }
            }
        }

        this.m_267651_(false);
    }

    /**
     * 计算排斥力
     */
    private net.minecraft.world.phys.Vec3 calculateRepulsionForce() {
        // Returns zero outside healing mode; the result is only used by MoveControl's healing
        // case.
        if (!this.isHealingMode()) {
            return net.minecraft.world.phys.Vec3.f_82478_;
        }

        net.minecraft.world.phys.Vec3 repulsion = net.minecraft.world.phys.Vec3.f_82478_;
        net.minecraft.world.phys.Vec3 currentPos = this.m_20182_();

        // 创建搜索区域
        net.minecraft.world.phys.AABB searchArea = this.m_20191_().m_82400_(REPULSION_RADIUS);

        // 查找附近的其他回血模式蝴蝶（排除自己）
        List<MemoryButterflyEntity> nearbyButterflies = this.m_9236_()
                .m_6443_(MemoryButterflyEntity.class, searchArea,
                        butterfly -> butterfly != this
                                && butterfly.m_6084_()
                                && butterfly.isHealingMode()
                                && butterfly.m_20148_() != this.m_20148_());

        // Being alone means there is no push at all.
        if (nearbyButterflies.isEmpty()) {
            return repulsion;
        }

        // 计算总排斥力
        int count = 0;
        for (MemoryButterflyEntity otherButterfly : nearbyButterflies) {
            net.minecraft.world.phys.Vec3 otherPos = otherButterfly.m_20182_();
            net.minecraft.world.phys.Vec3 direction = currentPos.m_82546_(otherPos);
            double distance = direction.m_82553_();

            // Neighbours at 2 or more, or at 0.001 or less, are skipped; two butterflies in the
            // same spot have no usable direction.
            if (distance < REPULSION_RADIUS && distance > 0.001) {
                // 计算排斥强度（距离越近，排斥力越大）
                net.minecraft.world.phys.Vec3 normalizedDir = direction.m_82541_();
                // Quadratic falloff: at distance 1 the force is 0.05 × 0.5² = 0.0125; at 0.4 it is
                // 0.05 × 0.8² = 0.032, doubled to 0.064 because 0.4 is below MIN_DISTANCE.
                double forceMultiplier = 1.0 - (distance / REPULSION_RADIUS);
                double force = REPULSION_FORCE * forceMultiplier * forceMultiplier;

                if (distance < MIN_DISTANCE) {
                    force *= 2.0;
                }

                repulsion = repulsion.m_82549_(normalizedDir.m_82490_(force));
                count++;
            }
        }

        // Averaging keeps a crowd of neighbours from building up a larger push than one close
        // neighbour would give.
        if (count > 0) {
            repulsion = repulsion.m_82490_(1.0 / count);
        }

        return repulsion;
    }

    /**
     * 玩家接触蝴蝶时的行为
     */
    @Override
    public void m_6123_(Player player) {
        // Healing or following butterflies return before super is called, so contact has no effect
        // of any kind in those states.
        if (this.isHealingMode()) {
            return;
        }

        if (this.isFollowing()) {
            return;
        }

        super.m_6123_(player);

        if (!this.m_9236_().m_5776_()) {
            // Players for whom m_7500_() or m_5833_() is true get the cooldown stamped but no
            // effect.
            if (player.m_7500_() || player.m_5833_()) {
                setCooldownForPlayer(player);
                return;
            }

            if (isOnCooldown(player)) {
                return;
            }

            // Duration is 15 plus nextInt(26), which is 15 to 40, multiplied by 20, giving 300 to
            // 800.
            int duration = (15 + this.f_19796_.m_188503_(26)) * 20;
            player.m_7292_(new MobEffectInstance(EffectInit.MEMORY_INFLUX.get(), duration, 0, false, true, true));
            // Stamping after the effect is applied means the same player must wait 2000 ms before
            // touching again grants another one.
            setCooldownForPlayer(player);
        }
    }

    /**
     * 检查玩家是否在冷却中
     */
    private boolean isOnCooldown(Player player) {
        UUID playerId = player.m_20148_();
        // A player with no entry has never touched this butterfly, so they are not on cooldown.
        Long lastTime = playerCooldowns.get(playerId);

        if (lastTime == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long timeSinceLast = currentTime - lastTime;

        // Strict comparison: a contact 1999 ms ago still blocks, and one 2000 ms ago does not.
        return timeSinceLast < COOLDOWN_TIME;
    }

    /**
     * 设置玩家的冷却时间
     */
    private void setCooldownForPlayer(Player player) {
        playerCooldowns.put(player.m_20148_(), System.currentTimeMillis());
    }

    /**
     * 清理过期的冷却时间（定期清理内存）
     */
    private void cleanupExpiredCooldowns() {
        long currentTime = System.currentTimeMillis();
        // Removal goes through the iterator so entries can be dropped during the loop without a
        // concurrent modification error.
        Iterator<Map.Entry<UUID, Long>> iterator = playerCooldowns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            long timeSince = currentTime - entry.getValue();

            // Only entries older than 4000 ms are removed, twice the cooldown, so no entry that
            // could still block a player is ever dropped.
            if (timeSince > COOLDOWN_TIME * 2) {
                iterator.remove();
            }
        }
    }

    /**
     * 平滑旋转方法
     */
    private float m_21376_(float current, float target, float maxChange) {
        // Wraps the difference into [-180, 180) and clamps it to ±maxChange. Example: current 170
        // and target -170 give -340, wrapped to 20, clamped to 10, result 180; the sum itself is
        // not wrapped.
        float difference = target - current;

        while (difference < -180) difference += 360;
        while (difference >= 180) difference -= 360;

        if (difference > maxChange) {
            difference = maxChange;
        } else if (difference < -maxChange) {
            difference = -maxChange;
        }

        return current + difference;
    }

    @Override
    protected void m_20101_() {
    }

    @Override
    public void m_8119_() {
        // super runs first. Then, where m_5776_() is false: record the position, update following,
        // check the healing target, scan for players every 10th count, count down rest, and prune
        // cooldowns every 100th count. Clients only draw the healing trail.
        super.m_8119_();

        if (!this.m_9236_().m_5776_()) {
            this.lastPosition = this.m_20182_();

            if (this.isFollowing()) {
                updateFollowing();
            }

            if (this.isHealingMode()) {
                updateHealingTarget();

                // This check runs on every call after updateHealingTarget, so a UUID that the
                // first lookup cannot resolve ends healing at once instead of being retried after
                // the 10-call interval.
                if (this.healingTarget == null || !this.healingTarget.m_6084_() ||
                        this.healingTarget.m_21223_() <= 0) {
                    this.setHealingMode(false);
                    this.healingTargetUuid = null;
                    this.healingTarget = null;
                }
            }

            if (this.f_19797_ % FOLLOW_CHECK_INTERVAL == 0) {
                checkForSoulLanternPlayers();
            }

            if (this.isResting()) {
                // m_26573_ is overridden in the navigation so it also clears the descending mode.
                this.m_21573_().m_26573_();
                this.m_5618_(this.m_146908_());
                this.m_5616_(this.m_146908_());
                this.f_20886_ = this.m_146908_();
                this.f_20884_ = this.m_146908_();

                // restTimer starts at 100 to 199 in startResting, so the rest lasts that many
                // calls unless following or healing ends it early.
                this.restTimer--;
                if (this.restTimer <= 0) {
                    this.stopResting();
                }
            }

            if (this.f_19797_ % 100 == 0) {
                cleanupExpiredCooldowns();
            }
        }

        if (this.m_9236_().m_5776_() && this.isHealingMode()) {
            spawnHealingTrailParticles();
        }
    }

    /**
     * 检查附近有没有玩家拿着灵魂灯笼或灵魂火把
     */
    private void checkForSoulLanternPlayers() {
        // While following, this only checks the current player (present, alive, still holding the
        // item) and never switches to a closer one.
        if (this.isFollowing()) {
            Player currentFollow = this.getFollowingPlayer();
            if (currentFollow == null || !currentFollow.m_6084_() || !isHoldingSoulLanternOrTorch(currentFollow)) {
                this.setFollowingPlayer(null);
            }
            return;
        }

        // Healing and resting butterflies never pick up a new player here.
        if (this.isHealingMode() || this.isResting()) {
            return;
        }

        // 查找附近的手持灵魂灯笼或灵魂火把的玩家
        net.minecraft.world.phys.AABB searchArea = this.m_20191_().m_82400_(16.0);
        List<Player> nearbyPlayers = this.m_9236_().m_6443_(Player.class, searchArea,
                nearbyPlayer -> nearbyPlayer.m_6084_() && isHoldingSoulLanternOrTorch(nearbyPlayer));

        if (!nearbyPlayers.isEmpty()) {
            Player closestPlayer = null;
            double closestDistance = Double.MAX_VALUE;

            // Chooses the smallest m_20280_ distance; on a tie the first player in the list wins.
            for (Player player : nearbyPlayers) {
                double distance = this.m_20280_(player);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestPlayer = player;
                }
            }

            if (closestPlayer != null) {
                this.setFollowingPlayer(closestPlayer);

                if (this.m_9236_().m_5776_()) {
                }
            }
        }
    }

    /**
     * 检查玩家是否手持灵魂灯笼或灵魂火把
     */
    private boolean isHoldingSoulLanternOrTorch(Player player) {
        ItemStack mainHand = player.m_21205_();
        if (!mainHand.m_41619_()) {
            Item item = mainHand.m_41720_();
            // Matches by substring of the full registry id, including its namespace, so any item
            // whose id contains soul_lantern or soul_torch counts. The main hand is checked first;
            // empty stacks are skipped.
            String registryName = BuiltInRegistries.f_257033_.m_7981_(item).toString();
            if (registryName.contains("soul_lantern") || registryName.contains("soul_torch")) {
                return true;
            }
        }

        ItemStack offHand = player.m_21206_();
        if (!offHand.m_41619_()) {
            Item item = offHand.m_41720_();
            String registryName = BuiltInRegistries.f_257033_.m_7981_(item).toString();
            if (registryName.contains("soul_lantern") || registryName.contains("soul_torch")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 更新跟随逻辑
     */
    private void updateFollowing() {
        Player followPlayer = this.getFollowingPlayer();
        // Missing or dead players end the follow immediately, before any distance work.
        if (followPlayer == null || !followPlayer.m_6084_()) {
            this.setFollowingPlayer(null);
            return;
        }

        double distance = this.m_20280_(followPlayer);
        // 超过 20 格则停止跟随（平方距离）
        if (distance > 400.0) {
            this.setFollowingPlayer(null);
            return;
        }

        double actualDistance = Math.sqrt(distance);
        boolean isFar = actualDistance > FOLLOW_RADIUS;
        double speed = isFar ? FAST_SPEED : SLOW_SPEED;
        int updateInterval = isFar ? FAST_UPDATE_INTERVAL : SLOW_UPDATE_INTERVAL;

        // Example: at 10 blocks the butterfly is far, so the cooldown is set to 5; it then
        // decrements over five calls and fires again on the sixth. Near the player it fires every
        // 21st call at speed 0.6.
        if (this.followCheckCooldown > 0) {
            this.followCheckCooldown--;
            return;
        }

        this.followCheckCooldown = updateInterval;

        net.minecraft.world.phys.Vec3 playerPos = followPlayer.m_20182_();
        this.followTargetPos = generateFollowTarget(playerPos);

        if (this.followTargetPos != null) {
            // Goes through the overridden navigation, which pathfinds only when the point is more
            // than 0.5 below the butterfly and otherwise hands it straight to MoveControl.
            this.m_21573_().m_26519_(
                    this.followTargetPos.f_82479_,
                    this.followTargetPos.f_82480_,
                    this.followTargetPos.f_82481_,
                    speed
            );
        }
    }

    /**
     * 生成跟随目标位置
     */
    private net.minecraft.world.phys.Vec3 generateFollowTarget(net.minecraft.world.phys.Vec3 playerPos) {
        // Picks a random point on a circle of radius 4 around the player, at height y + 1 plus a
        // value in [-1.5, 1.5). Example: player y 64 and a random 0.9 give 64 + 1 + 1.2 = 66.2.
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double radius = FOLLOW_RADIUS;

        double heightOffset = (this.f_19796_.m_188500_() - 0.5) * 3.0;

        double x = playerPos.f_82479_ + Math.cos(angle) * radius;
        double z = playerPos.f_82481_ + Math.sin(angle) * radius;
        double y = playerPos.f_82480_ + 1.0 + heightOffset;

        // Kept at least 5 blocks inside the level's m_141937_ and m_151558_ limits; x and z are
        // left unclamped.
        y = Math.max(this.m_9236_().m_141937_() + 5, Math.min(y, this.m_9236_().m_151558_() - 5));

        return new net.minecraft.world.phys.Vec3(x, y, z);
    }

    /**
     * 跟随目标
     */
    static class ButterflyFollowGoal extends Goal {

        private final MemoryButterflyEntity butterfly;
        private final double speedModifier;

        public ButterflyFollowGoal(MemoryButterflyEntity butterfly, double speed) {
            this.butterfly = butterfly;
            this.speedModifier = speed;
            // Every hook is empty because updateFollowing drives the movement; the goal's only
            // effect is to hold Flag.MOVE at priority 1 while following, not resting and not
            // healing.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return this.butterfly.isFollowing() &&
                    !this.butterfly.isResting() &&
                    !this.butterfly.isHealingMode();
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8056_() {
        }

        @Override
        public void m_8037_() {
        }

        @Override
        public void m_8041_() {
        }
    }

    /**
     * 回血模式拖尾粒子
     */
    private void spawnHealingTrailParticles() {
        // Runs only where m_5776_() is true, and acts on every third f_19797_ value.
        if (!this.m_9236_().m_5776_()) {
            return;
        }

        if (this.f_19797_ % 3 == 0) {
            this.m_9236_().m_7106_(
                    ParticleInit.LIGHT_PARTICLE.get(),
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    this.m_20186_() + (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 0.01,
                    0.01,
                    (this.f_19796_.m_188500_() - 0.5) * 0.01
            );

            // The second particle appears at a random fraction along the straight line to the
            // target, but only while the target is closer than 10 by m_20270_.
            if (this.healingTarget != null && this.m_20270_(this.healingTarget) < 10.0) {
                double progress = this.f_19796_.m_188500_();
                double x = this.m_20185_() + (this.healingTarget.m_20185_() - this.m_20185_()) * progress;
                double y = this.m_20186_() + (this.healingTarget.m_20186_() - this.m_20186_()) * progress;
                double z = this.m_20189_() + (this.healingTarget.m_20189_() - this.m_20189_()) * progress;

                this.m_9236_().m_7106_(
                        ParticleInit.LIGHT_PARTICLE.get(),
                        x, y, z,
                        0,
                        0.02,
                        0
                );
            }
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // Wing particles appear only where m_5776_() is true, and only while the butterfly is
        // moving and not resting.
        if (!this.m_9236_().m_5776_()) {
            return;
        }

        if (this.isResting()) {
            return;
        }

        if (!this.isMoving()) {
            return;
        }

        this.particleTick++;

        // The threshold is drawn again on every call, from 10 to 29, so the gap between bursts
        // varies instead of following a fixed period.
        if (this.particleTick >= 10 + this.f_19796_.m_188503_(20)) {
            this.particleTick = 0;

            float yaw = this.m_146908_();
            double yawRad = Math.toRadians(yaw);

            // Forward vector from yaw; particles are placed 0.15 to 0.3 behind it, up to 0.075 to
            // either side along the perpendicular, and up to 0.05 up or down.
            double forwardX = -Math.sin(yawRad);
            double forwardZ = Math.cos(yawRad);

            // The loop bound calls nextInt(2) again on each pass: the first particle always spawns
            // and a second spawns half of the time, so the count is 1 or 2.
            for (int i = 0; i < 1 + this.f_19796_.m_188503_(2); i++) {
                double backOffset = -0.15 - this.f_19796_.m_188500_() * 0.15;
                double sideOffset = (this.f_19796_.m_188500_() - 0.5) * 0.15;
                double verticalOffset = (this.f_19796_.m_188500_() - 0.5) * 0.1;

                this.m_9236_().m_7106_(
                        ParticleInit.LIGHT_PARTICLE.get(),
                        this.m_20185_() + forwardX * backOffset + sideOffset * Math.cos(yawRad + Math.PI / 2),
                        this.m_20186_() + verticalOffset,
                        this.m_20189_() + forwardZ * backOffset + sideOffset * -Math.sin(yawRad + Math.PI / 2),
                        (this.f_19796_.m_188500_() - 0.5) * 0.001,
                        -0.002,
                        (this.f_19796_.m_188500_() - 0.5) * 0.001
                );
            }
        }
    }

    public void setHealingTarget(@Nullable LivingEntity target) {
        // Setting a target turns on healing mode, which already stops resting and clears
        // following; passing null clears the mode, the UUID and the reference together.
        if (target != null) {
            this.setHealingMode(true);
            this.healingTargetUuid = target.m_20148_();
            this.healingTarget = target;
            this.stopResting();
        } else {
            this.setHealingMode(false);
            this.healingTargetUuid = null;
            this.healingTarget = null;
        }
    }

    private void updateHealingTarget() {
        // Throttled: after a check it waits 10 calls before the next one, and m_7378_ zeroes the
        // counter so a freshly loaded butterfly checks at once.
        if (this.healingCheckCooldown > 0) {
            this.healingCheckCooldown--;
            return;
        }

        this.healingCheckCooldown = HEALING_CHECK_INTERVAL;

        if (this.healingTargetUuid != null && this.healingTarget == null) {
            // Searches a box grown by 100 around itself for a living entity with the stored UUID
            // and takes the first match.
            AABB searchArea = this.m_20191_().m_82400_(100.0);
            List<LivingEntity> entities = this.m_9236_().m_6443_(
                    LivingEntity.class,
                    searchArea,
                    entity -> entity.m_20148_().equals(this.healingTargetUuid)
            );

            if (!entities.isEmpty()) {
                this.healingTarget = entities.get(0);
            }
        }

        // Where m_5776_() is false, a target that still cannot be found ends healing mode here.
        if (this.healingTarget == null && this.healingTargetUuid != null &&
                !this.m_9236_().m_5776_()) {
            this.setHealingMode(false);
            this.healingTargetUuid = null;
            this.healingTarget = null;
        }
    }

    private void performHeal() {
        if (this.healingTarget != null &&
                this.healingTarget.m_6084_() &&
                this.healingTarget.m_21223_() > 0) {
            float currentHealth = this.healingTarget.m_21223_();
            float maxHealth = this.healingTarget.m_21233_();
            // Heals up to 10 but never past the maximum. Example: 14 of 20 heals 6, 5 of 20 heals
            // 10, and a full target heals nothing.
            float healAmount = Math.min(10.0F, maxHealth - currentHealth);

            if (healAmount > 0) {
                this.healingTarget.m_5634_(healAmount);
            }

            // Called on itself after any heal attempt on a living target, whether or not health
            // was restored.
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the healing state and target UUID are written here; rest, follow and cooldown state
        // are not.
        tag.m_128379_("HealingMode", this.isHealingMode());
        if (this.healingTargetUuid != null) {
            tag.m_128362_("HealingTarget", this.healingTargetUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restoring true also stops resting and clears following through setHealingMode; the live
        // reference stays null until updateHealingTarget resolves it.
        this.setHealingMode(tag.m_128471_("HealingMode"));
        if (tag.m_128403_("HealingTarget")) {
            this.healingTargetUuid = tag.m_128342_("HealingTarget");
            this.healingCheckCooldown = 0;
        }
    }

    public boolean isResting() {
        return this.f_19804_.m_135370_(DATA_RESTING);
    }

    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }

    public boolean hasLanded() {
        return this.f_19804_.m_135370_(DATA_HAS_LANDED);
    }

    public boolean isHealingMode() {
        return this.f_19804_.m_135370_(DATA_HEALING_MODE);
    }

    public void setHealingMode(boolean healing) {
        this.f_19804_.m_135381_(DATA_HEALING_MODE, healing);
        // Turning healing on clears rest and following; turning it off changes only the flag and
        // leaves the target fields to the caller.
        if (healing) {
            this.stopResting();
            this.setFollowingPlayer(null);
        }
    }

    public void setHasLanded(boolean landed) {
        this.f_19804_.m_135381_(DATA_HAS_LANDED, landed);
    }

    public void startResting() {
        // Resting is refused while healing or following, which is why a rest goal that reaches its
        // spot can still fail to start resting.
        if (this.isHealingMode() || this.isFollowing()) {
            return;
        }

        if (!this.m_9236_().m_5776_()) {
            this.setHasLanded(false);
            this.f_19804_.m_135381_(DATA_RESTING, true);
            this.f_19804_.m_135381_(DATA_IS_MOVING, false);
            // A rest lasts 100 to 199 calls; the remaining speed is cut to 30% before the descent
            // in m_7023_ takes over.
            this.restTimer = 100 + this.f_19796_.m_188503_(100);
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82490_(0.3));
            this.m_20242_(false);
            this.m_5618_(this.m_146908_());
            this.m_5616_(this.m_146908_());
            this.f_20886_ = this.m_146908_();
            this.f_20884_ = this.m_146908_();
        }
    }

    public void stopResting() {
        // Every change happens only where m_5776_() is false; clients see the result through the
        // synced flags.
        if (!this.m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_RESTING, false);
            this.setHasLanded(false);
            this.restTimer = 0;
            this.m_20242_(true);
            // A new idle variant is rolled each time a rest ends.
            this.idleVariant = this.f_19796_.m_188503_(2);
        }
    }

    /**
     * Uses real pathfinding only for destinations more than 0.5 below the butterfly and sends all
     * other requests straight to MoveControl; isDescending records which mode the last request
     * chose.
     */
    static class ButterflyFlyingPathNavigation extends FlyingPathNavigation {

        private final MemoryButterflyEntity butterfly;
        private boolean isDescending = false;

        public ButterflyFlyingPathNavigation(MemoryButterflyEntity butterfly, Level level) {
            super(butterfly, level);
            this.butterfly = butterfly;
            this.m_26440_(false);
            this.m_7008_(true);
            this.m_26443_(true);
        }

        @Override
        public boolean m_5624_(net.minecraft.world.entity.Entity entity, double speed) {
            // An entity target is treated as its position, so it follows the same
            // descend-or-direct rule.
            return this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        }

        @Override
        public boolean m_26519_(double x, double y, double z, double speed) {
            if (this.butterfly.isHealingMode()) {
                // In healing mode every request goes straight to MoveControl and reports success;
                // MoveControl's healing case then steers at the live target anyway.
                this.butterfly.m_21566_().m_6849_(x, y, z, speed);
                return true;
            }

            // 只有明显下降时才使用寻路，其余情况直接交给移动控制
            double verticalDiff = y - this.butterfly.m_20186_();
            // Example: with the butterfly at y 70, a target at 69.6 differs by -0.4 and goes
            // direct, while one at 69 differs by -1 and is pathfound.
            this.isDescending = verticalDiff < -0.5;
            if (this.isDescending) {
                return super.m_26519_(x, y, z, speed);
            } else {
                this.butterfly.m_21566_().m_6849_(x, y, z, speed);
                return true;
            }
        }

        @Override
        public void m_7638_() {
            // The superclass logic runs only in descending mode; otherwise nothing overrides the
            // wanted position already set.
            if (this.butterfly.isHealingMode()) {
                return;
            }
            if (this.isDescending) {
                super.m_7638_();
            }
        }

        @Override
        public boolean m_6342_(BlockPos pos) {
            // Accepts every block position.
            return true;
        }

        @Override
        protected boolean m_183431_(net.minecraft.world.phys.Vec3 start, net.minecraft.world.phys.Vec3 end) {
            // Returns true except in descending mode, where the superclass check decides.
            if (this.butterfly.isHealingMode()) {
                return true;
            }
            if (this.isDescending) {
                return super.m_183431_(start, end);
            }
            return true;
        }

        @Override
        public boolean m_26574_() {
            return false;
        }

        @Override
        protected boolean m_7632_() {
            return true;
        }

        @Override
        public void m_26573_() {
            // Stopping also drops descending mode, so the next request works out the mode afresh.
            super.m_26573_();
            this.isDescending = false;
        }
    }

    static class ButterflyRestGoal extends Goal {

        private final MemoryButterflyEntity butterfly;
        private final double speedModifier;
        private net.minecraft.world.phys.Vec3 targetPos;
        private int tryTicks;

        public ButterflyRestGoal(MemoryButterflyEntity butterfly, double speed) {
            this.butterfly = butterfly;
            this.speedModifier = speed;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (this.butterfly.isHealingMode()) {
                return false;
            }

            // Never starts while already resting; otherwise it has a 1 in 80 chance per check and
            // still needs a spot from findRestingPos.
            if (this.butterfly.isResting() || this.butterfly.f_19796_.m_188503_(80) != 0) {
                return false;
            }

            this.targetPos = this.findRestingPos();
            return this.targetPos != null;
        }

        @Override
        public boolean m_8045_() {
            if (this.butterfly.isHealingMode()) {
                return false;
            }

            if (this.butterfly.isResting()) {
                return false;
            }
            // Gives up after 120 calls without landing, and stops as soon as resting begins.
            return this.targetPos != null && this.tryTicks < 120;
        }

        @Override
        public void m_8056_() {
            if (this.targetPos != null) {
                this.tryTicks = 0;
                this.butterfly.m_21573_().m_26519_(
                        this.targetPos.f_82479_,
                        this.targetPos.f_82480_,
                        this.targetPos.f_82481_,
                        this.speedModifier
                );
            }
        }

        @Override
        public void m_8037_() {
            this.tryTicks++;

            if (this.targetPos != null) {
                double distance = this.butterfly.m_20238_(this.targetPos);
                // m_20238_ below 1.0 means within 1 block of the spot; startResting may still
                // refuse if the butterfly is following.
                if (distance < 1.0) {
                    this.butterfly.startResting();
                }
            }
        }

        @Override
        public void m_8041_() {
            this.targetPos = null;
            this.tryTicks = 0;
        }

        private net.minecraft.world.phys.Vec3 findRestingPos() {
            BlockPos currentPos = this.butterfly.m_20183_();
            Level level = this.butterfly.m_9236_();

            // Makes 20 tries at offsets of -5 to 4 on x and z and -2 to 1 on y, and returns null
            // if none succeeds.
            for (int i = 0; i < 20; i++) {
                BlockPos testPos = currentPos.m_7918_(
                        this.butterfly.f_19796_.m_188503_(10) - 5,
                        this.butterfly.f_19796_.m_188503_(4) - 2,
                        this.butterfly.f_19796_.m_188503_(10) - 5
                );

                BlockPos groundPos = testPos.m_7495_();
                BlockPos airPos = testPos;

                // The spot must give true from m_46859_ while the block below gives false, and the
                // block below must have a non-empty shape from m_60812_.
                if (level.m_46859_(airPos) && !level.m_46859_(groundPos)) {
                    VoxelShape shape = level.m_8055_(groundPos).m_60812_(level, groundPos);
                    if (!shape.m_83281_()) {
                        // Returns the centre of the spot's block on x and z, at the block's bottom
                        // y.
                        return new net.minecraft.world.phys.Vec3(
                                airPos.m_123341_() + 0.5,
                                airPos.m_123342_(),
                                airPos.m_123343_() + 0.5
                        );
                    }
                }
            }

            return null;
        }
    }

    static class ButterflyWanderGoal extends Goal {

        private final MemoryButterflyEntity butterfly;
        private final double speedModifier;
        private net.minecraft.world.phys.Vec3 targetPos;
        private int tryTicks;

        public ButterflyWanderGoal(MemoryButterflyEntity butterfly, double speed) {
            this.butterfly = butterfly;
            this.speedModifier = speed;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (this.butterfly.isHealingMode()) {
                return false;
            }
            // Starts with a 1 in 15 chance per check whenever the butterfly is neither healing nor
            // resting.
            return !this.butterfly.isResting() && this.butterfly.f_19796_.m_188503_(15) == 0;
        }

        @Override
        public boolean m_8045_() {
            if (this.butterfly.isHealingMode()) {
                return false;
            }
            return !this.butterfly.isResting() && this.tryTicks < 200;
        }

        @Override
        public void m_8056_() {
            this.targetPos = this.getRandomPosition();
            this.tryTicks = 0;

            if (this.targetPos != null) {
                this.butterfly.m_21573_().m_26519_(
                        this.targetPos.f_82479_,
                        this.targetPos.f_82480_,
                        this.targetPos.f_82481_,
                        this.speedModifier
                );
            }
        }

        @Override
        public void m_8037_() {
            this.tryTicks++;

            // Retargets once within 2 blocks (squared distance 4.0) or once 200 calls have passed.
            if (this.tryTicks >= 200 || (this.targetPos != null &&
                    this.butterfly.m_20238_(this.targetPos) < 4.0)) {

                this.targetPos = this.getRandomPosition();
                if (this.targetPos != null) {
                    this.butterfly.m_21573_().m_26519_(
                            this.targetPos.f_82479_,
                            this.targetPos.f_82480_,
                            this.targetPos.f_82481_,
                            this.speedModifier
                    );
                }
            }
        }

        @Override
        public void m_8041_() {
            this.targetPos = null;
            // Stopping the goal also stops navigation, so no leftover wander destination is kept.
            this.butterfly.m_21573_().m_26573_();
        }

        private net.minecraft.world.phys.Vec3 getRandomPosition() {
            double angle = this.butterfly.f_19796_.m_188500_() * Math.PI * 2;
            // Horizontal distance is 5 to 15 in a random direction and height is within ±10 of the
            // current y, clamped 5 inside the level's limits. Example: random 0.5 for distance
            // gives 10 blocks away.
            double distance = 5.0 + this.butterfly.f_19796_.m_188500_() * 10.0;

            double height = this.butterfly.m_20186_() + (this.butterfly.f_19796_.m_188500_() - 0.5) * 20.0;
            height = Math.max(this.butterfly.m_9236_().m_141937_() + 5,
                    Math.min(height, this.butterfly.m_9236_().m_151558_() - 5));

            return new net.minecraft.world.phys.Vec3(
                    this.butterfly.m_20185_() + Math.cos(angle) * distance,
                    height,
                    this.butterfly.m_20189_() + Math.sin(angle) * distance
            );
        }
    }

    static class ButterflyHealGoal extends Goal {

        private final MemoryButterflyEntity butterfly;
        private final double speedModifier;
        private int tryTicks;

        public ButterflyHealGoal(MemoryButterflyEntity butterfly, double speed) {
            this.butterfly = butterfly;
            this.speedModifier = speed;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Uses the same target checks as MoveControl's healing case, so goal and steering
            // agree on when healing stops.
            return this.butterfly.isHealingMode() &&
                    this.butterfly.healingTarget != null &&
                    this.butterfly.healingTarget.m_6084_() &&
                    this.butterfly.healingTarget.m_21223_() > 0;
        }

        @Override
        public boolean m_8045_() {
            // Gives up after 400 calls even if the target is still valid.
            return this.m_8036_() && this.tryTicks < 400;
        }

        @Override
        public void m_8056_() {
            this.tryTicks = 0;
            if (this.butterfly.healingTarget != null) {
                this.butterfly.m_21573_().m_26519_(
                        this.butterfly.healingTarget.m_20185_(),
                        this.butterfly.healingTarget.m_20186_(),
                        this.butterfly.healingTarget.m_20189_(),
                        this.speedModifier
                );
            }
        }

        @Override
        public void m_8037_() {
            this.tryTicks++;

            if (this.butterfly.healingTarget != null &&
                    this.butterfly.healingTarget.m_6084_() &&
                    this.butterfly.healingTarget.m_21223_() > 0) {

                // The destination is re-sent on every call because the target moves; in healing
                // mode the navigation only forwards it to MoveControl.
                this.butterfly.m_21573_().m_26519_(
                        this.butterfly.healingTarget.m_20185_(),
                        this.butterfly.healingTarget.m_20186_(),
                        this.butterfly.healingTarget.m_20189_(),
                        this.speedModifier
                );

                double distance = this.butterfly.m_20280_(this.butterfly.healingTarget);
                // m_20280_ is a squared distance, so below 1.1 means within about 1.05 blocks.
                if (distance < 1.1) {
                    this.butterfly.performHeal();
                }
            }
        }

        @Override
        public void m_8041_() {
            this.tryTicks = 0;
            // Stopping the goal stops navigation, so no healing destination is left behind.
            this.butterfly.m_21573_().m_26573_();
        }
    }

    @Override
    public boolean m_21523_() {
        return false;
    }

    @Override
    public void m_21463_(net.minecraft.world.entity.Entity entity, boolean sendPacket) {
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_142065_() {
        return true;
    }

    @Override
    public boolean m_142066_() {
        return false;
    }

    @Override
    public boolean m_271807_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5801_() {
        return false;
    }

    @Override
    public void m_6593_(@Nullable Component name) {
    }

    @Override
    public boolean m_7313_(net.minecraft.world.entity.Entity entity) {
        return true;
    }

    @Override
    public boolean m_6149_() {
        return false;
    }

    @Override
    public boolean m_6125_() {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public boolean canTrample(BlockState state, BlockPos pos, float fallDistance) {
        return false;
    }

    @Override
    public boolean m_7341_(net.minecraft.world.entity.Entity entity) {
        return false;
    }

    @Override
    public void m_5618_(float bodyRot) {
        if (this.isResting()) {
            return;
        }
        super.m_5618_(bodyRot);
    }

    @Override
    public void m_5616_(float headRot) {
        if (this.isResting()) {
            return;
        }
        super.m_5616_(headRot);
    }
}
