/*
 * Runs a flying worm monster whose head spawns and leads a chain of BloodMoonWormPartEntity
 * segments. Shared state lives in synced entity data and most of it is written to NBT. Each server
 * tick the head steers its yaw and pitch toward its velocity and pushes nearby grounded entities
 * away. If the head has no live first segment, it builds a new chain on that tick. AIAttack
 * circles, charges and bites a live target, and AIFlyIdle wanders around the stored spawn point
 * otherwise. Both goals get destinations from getBlockInViewAway, getGround and isTargetBlocked,
 * which pick points at a height above ground that the head can see in a straight line. Damage
 * taken by the head is passed down the chain through getChild links.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.ai.DirectPathNavigator;
import com.norlatix.lwwwwmod.entity.ai.EntityAINearestTarget3D;
import com.norlatix.lwwwwmod.entity.ai.FlightMoveController;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The head of the worm; every BloodMoonWormPartEntity in its chain is reached through CHILD_UUID,
 * then through each part's own child link.
 */
public class BloodMoonWormEntity extends Monster implements GeoEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);


    /**
     * UUID of the first segment in the chain. It is cleared in tick when that segment is gone or
     * no longer m_6084_, which triggers a rebuild in the same tick.
     */
    private static final EntityDataAccessor<Optional<UUID>> CHILD_UUID = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Starts at 10 but is overwritten with 40 or 1 whenever tick builds a chain, so after any
     * rebuild it matches the number of parts spawned.
     */
    private static final EntityDataAccessor<Integer> SEGMENT_COUNT = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Countdown that tick lowers by one per tick. isMouthOpen reports true while it is 5 or more,
     * so openMouth(15) stays open through the values 15 down to 5, which is eleven ticks.
     */
    private static final EntityDataAccessor<Integer> JAW_TICKS = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bend value built from turning: plus or minus 15 per tick while yaw changes, then decaying by
     * 20 toward zero once yaw settles.
     */
    private static final EntityDataAccessor<Float> WORM_ANGLE = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Speed given to FlightMoveController. setWormSpeed rebuilds the controller when this value
     * changes.
     */
    private static final EntityDataAccessor<Float> SPEEDMOD = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts down by one per tick until it reaches zero. Newly built parts get i * 2 here when
     * updatePostSummon is set.
     */
    private static final EntityDataAccessor<Integer> PORTAL_TICKS = SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135028_);
    // 追踪初次生成是否完成
    private static final EntityDataAccessor<Boolean> INITIAL_SPAWN_COMPLETE =
            SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135035_);
    // 生成位置（用于随机游动中心）
    private static final EntityDataAccessor<Optional<BlockPos>> SPAWN_POSITION =
            SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135039_);

    // 标识是否为自定义生成的巨型头部
    private static final EntityDataAccessor<Boolean> IS_PART_GENERATED_HEAD =
            SynchedEntityData.m_135353_(BloodMoonWormEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Built from the entity's name at construction. load replaces that name only when m_8077_
     * holds.
     */
    private final ServerBossEvent bossInfo = (ServerBossEvent) new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS).m_7003_(true);
    /**
     * Copied from the synced angle at the start of each tick, before it changes, so the previous
     * tick's value stays available next to the new one.
     */
    public float prevWormAngle;
    public float prevJawProgress;
    /**
     * Steps by 1 per tick, up to 5 while JAW_TICKS is positive and back down to 0 after, giving a
     * ramp of at most five steps.
     */
    public float jawProgress;
    /**
     * While false, the server scales velocity by 0.9 each tick and adds a downward pull of 0.01.
     */
    public boolean fullyThrough = true;
    /**
     * One-tick flag. When it is set during a chain build, parts get staggered portal ticks (0, 2,
     * 4, and so on). It is cleared at the end of every tick.
     */
    public boolean updatePostSummon = false;
    /**
     * Counts consecutive ticks in which the position moved less than 0.01 on all three axes. It
     * goes back to 0 on the first tick with more movement.
     */
    private int stillTicks = 0;
    private int blockBreakCounter;

    /**
     * Installs a FlightMoveController at speed 0.5 in place of the default move control.
     * setWormSpeed later swaps it only when the synced speed value changes.
     */
    public BloodMoonWormEntity(EntityType<? extends Monster> type, Level worldIn) {
        super(type, worldIn);
        this.f_21364_ = 10;
        this.f_21342_ = new FlightMoveController(this, 0.5f, false, true);
        this.m_20242_(true);
    }

    /**
     * Attack is at priority 2 and idle at 3, and both claim MOVE, so the idle wander yields
     * whenever a live target lets AIAttack start. The target goal looks for players.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(2, new AIAttack());
        this.f_21345_.m_25352_(3, new AIFlyIdle()); // AIFlyIdle 负责随机游动
        this.f_21346_.m_25352_(1, new EntityAINearestTarget3D<>(this, Player.class, 10, false, true, null));
    }

    /**
     * Uses DirectPathNavigator for this flying body instead of the navigator the base class would
     * create.
     */
    protected PathNavigation m_6037_(Level worldIn) {
        return new DirectPathNavigator(this, this.m_9236_());
    }

    /**
     * Base monster attributes with five overrides. The entity type's attributes must come from
     * this builder for them to apply.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22277_, 256.0D)
                .m_22268_(Attributes.f_22279_, (double) 0.15F)
                .m_22268_(Attributes.f_22281_, 8.0D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller that loops "idle" with a 5-tick transition. It ignores all entity
        // state, so the same animation always plays.
        controllers.add(new AnimationController<>(this, "idle_controller", 5,
                state -> state.setAndContinue(IDLE_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_215775_;
    }

    @Override
    protected float m_6121_() {
        // Returns 0 when m_20067_ holds, and 5 otherwise.
        return this.m_20067_() ? 0.0F : 5.0F;
    }

    /**
     * Reports immunity for five specific damage types and one damage-type tag. Any other source
     * falls through to the inherited check.
     */
    public boolean m_6673_(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268671_) || source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268724_) || source.m_269533_(DamageTypeTags.f_268745_)
                || super.m_6673_(source);
    }

    /**
     * Returns false for every distance, so the head is never approved for removal based on how far
     * away players are.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * Registers every accessor with its default value. The getters and setters below all assume
     * these entries exist.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(CHILD_UUID, Optional.empty());
        this.f_19804_.m_135372_(SEGMENT_COUNT, 10);
        this.f_19804_.m_135372_(JAW_TICKS, 0);
        this.f_19804_.m_135372_(WORM_ANGLE, 0.0F);
        this.f_19804_.m_135372_(SPEEDMOD, 1.0F);
        this.f_19804_.m_135372_(PORTAL_TICKS, 0);
        this.f_19804_.m_135372_(INITIAL_SPAWN_COMPLETE, false);
        this.f_19804_.m_135372_(SPAWN_POSITION, Optional.empty());
        this.f_19804_.m_135372_(IS_PART_GENERATED_HEAD, false);
    }

    public boolean isPartGeneratedHead() {
        return this.f_19804_.m_135370_(IS_PART_GENERATED_HEAD);
    }

    public void setPartGeneratedHead(boolean partGenerated) {
        this.f_19804_.m_135381_(IS_PART_GENERATED_HEAD, partGenerated);
    }

    @Nullable
    public BlockPos getSpawnPosition() {
        return this.f_19804_.m_135370_(SPAWN_POSITION).orElse(null);
    }

    public void setSpawnPosition(@Nullable BlockPos pos) {
        this.f_19804_.m_135381_(SPAWN_POSITION, Optional.ofNullable(pos));
    }

    public boolean isInitialSpawnComplete() {
        return this.f_19804_.m_135370_(INITIAL_SPAWN_COMPLETE);
    }

    public void setInitialSpawnComplete(boolean complete) {
        this.f_19804_.m_135381_(INITIAL_SPAWN_COMPLETE, complete);
    }

    public float getWormAngle() {
        return this.f_19804_.m_135370_(WORM_ANGLE);
    }

    public void setWormAngle(float progress) {
        this.f_19804_.m_135381_(WORM_ANGLE, progress);
    }

    public float getWormSpeed() {
        return this.f_19804_.m_135370_(SPEEDMOD);
    }

    /**
     * The move controller is replaced only when the value differs, so calling this again with the
     * current speed keeps the existing controller.
     */
    public void setWormSpeed(float progress) {
        if (this.getWormSpeed() != progress)
            this.f_21342_ = new FlightMoveController(this, progress, false, true);
        this.f_19804_.m_135381_(SPEEDMOD, progress);
    }

    public void openMouth(int time) {
        this.f_19804_.m_135381_(JAW_TICKS, time);
    }

    public boolean isMouthOpen() {
        return this.f_19804_.m_135370_(JAW_TICKS) >= 5;
    }

    @Nullable
    public UUID getChildId() {
        return this.f_19804_.m_135370_(CHILD_UUID).orElse(null);
    }

    public void setChildId(@Nullable UUID uniqueId) {
        this.f_19804_.m_135381_(CHILD_UUID, Optional.ofNullable(uniqueId));
    }

    public int getSegmentCount() {
        return this.f_19804_.m_135370_(SEGMENT_COUNT);
    }

    public void setSegmentCount(int count) {
        this.f_19804_.m_135381_(SEGMENT_COUNT, count);
    }

    public int getPortalTicks() {
        return this.f_19804_.m_135370_(PORTAL_TICKS);
    }

    public void setPortalTicks(int ticks) {
        this.f_19804_.m_135381_(PORTAL_TICKS, ticks);
    }

    /**
     * Always null on the client. On the server it looks the UUID up in the level and can still be
     * null if no entity with that id is loaded.
     */
    public Entity getChild() {
        UUID id = getChildId();
        return id != null && !this.m_9236_().f_46443_ ? ((ServerLevel) this.m_9236_()).m_8791_(id) : null;
    }

    /**
     * WormSpeed, PortalTicks, SegmentCount and IsPartGeneratedHead are read with no presence
     * check, which matches save writing them every time. ChildUUID and the spawn position are read
     * only when saved. The spawn position uses SpawnX as the marker for all three coordinates.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128403_("ChildUUID")) {
            this.setChildId(compound.m_128342_("ChildUUID"));
        }
        this.setWormSpeed(compound.m_128457_("WormSpeed"));
        this.setPortalTicks(compound.m_128451_("PortalTicks"));
        this.setSegmentCount(compound.m_128451_("SegmentCount"));
        this.setPartGeneratedHead(compound.m_128471_("IsPartGeneratedHead"));
        if (this.m_8077_()) {
            this.bossInfo.m_6456_(this.m_5446_());
        }
        if (compound.m_128441_("SpawnX")) {
            BlockPos pos = new BlockPos(compound.m_128451_("SpawnX"), compound.m_128451_("SpawnY"), compound.m_128451_("SpawnZ"));
            this.setSpawnPosition(pos);
        }
    }

    /**
     * INITIAL_SPAWN_COMPLETE, JAW_TICKS and WORM_ANGLE are not written, so after a reload they
     * come back at their defaults of false, 0 and 0.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        if (this.getChildId() != null) {
            compound.m_128362_("ChildUUID", this.getChildId());
        }
        compound.m_128350_("WormSpeed", this.getWormSpeed());
        compound.m_128405_("PortalTicks", this.getPortalTicks());
        compound.m_128405_("SegmentCount", this.getSegmentCount());
        compound.m_128379_("IsPartGeneratedHead", this.isPartGeneratedHead());
        if (this.getSpawnPosition() != null) {
            compound.m_128405_("SpawnX", this.getSpawnPosition().m_123341_());
            compound.m_128405_("SpawnY", this.getSpawnPosition().m_123342_());
            compound.m_128405_("SpawnZ", this.getSpawnPosition().m_123343_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The previous-tick copies are taken before any update in this tick, so they hold last
        // tick's values.
        this.prevWormAngle = this.getWormAngle();
        this.prevJawProgress = this.jawProgress;
        // Yaw change across the tick. For example, turning one way by more than 0.05 degrees adds
        // 15 to the bend each tick with no cap, while holding steady decays it: 45 becomes 25,
        // then 5, then 0.
        float yawDelta = this.f_19859_ - this.m_146908_();
        float threshold = 0.05F;
        if (yawDelta > threshold) {
            this.setWormAngle(this.getWormAngle() + 15.0F);
        } else if (yawDelta < -threshold) {
            this.setWormAngle(this.getWormAngle() - 15.0F);
        } else if (this.getWormAngle() > 0.0F) {
            this.setWormAngle(Math.max(this.getWormAngle() - 20.0F, 0.0F));
        } else if (this.getWormAngle() < 0.0F) {
            this.setWormAngle(Math.min(this.getWormAngle() + 20.0F, 0.0F));
        }
        // Runs only on the server.
        if (!this.m_9236_().f_46443_ && !this.fullyThrough) {
            this.m_20256_(this.m_20184_()
                    .m_82542_((double) 0.9F, (double) 0.9F, (double) 0.9F)
                    .m_82520_(0.0, (double) -0.01F, 0.0));
        }
        // Compares the stored previous coordinates with the current ones. All three must be within
        // 0.01 for the tick to count as still.
        if (Math.abs(this.f_19854_ - this.m_20185_()) < (double) 0.01F
                && Math.abs(this.f_19855_ - this.m_20186_()) < (double) 0.01F
                && Math.abs(this.f_19856_ - this.m_20189_()) < (double) 0.01F) {
            this.stillTicks++;
        } else {
            this.stillTicks = 0;
        }
        // The synced counter drives the opening, and jawProgress follows it one step per tick.
        // Because of this, closing lags by up to five ticks after the counter hits zero.
        if (this.f_19804_.m_135370_(JAW_TICKS) > 0) {
            if (this.jawProgress < 5.0F) {
                this.jawProgress += 1.0F;
            }
            this.f_19804_.m_135381_(JAW_TICKS, this.f_19804_.m_135370_(JAW_TICKS) - 1);
        } else if (this.jawProgress > 0.0F) {
            this.jawProgress -= 1.0F;
        }
        // While m_6084_ holds, nearby entities are pushed away. Otherwise velocity is replaced
        // each tick with a steady 0.03 upward drift.
        if (this.m_6084_()) {
            // Scans living entities within 2 blocks of the bounding box and gives each one the
            // weaker launch. That launch only acts on grounded targets.
            for (Entity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_((double) 2.0F))) {
                boolean shouldSkip = false;

                // 跳过创造模式或旁观模式的玩家
                if (entity instanceof Player player) {
                    if (player.m_7500_() || player.m_5833_()) {
                        shouldSkip = true;
                    }
                }

                // 跳过 neon_serpent 实体
                if (!shouldSkip && EntityType.m_20613_(entity.m_6095_()).m_135815_().equals("neon_serpent")) {
                    // The check compares only the registry path of the type, so a type with that
                    // path in any namespace is skipped.
                    shouldSkip = true;
                }

                // 检查是否是其他蠕虫实体 (本体或部件)
                //    并且不是“自己” (如果是本体，则 entity != this)
                boolean isOtherWorm = (entity instanceof BloodMoonWormEntity && entity != this) ||
                        (entity instanceof BloodMoonWormPartEntity);

                // 只有当实体不应被跳过，且不是自身、不是任何部件、
                // 不是同盟，也不是其他蠕虫时，才执行击退
                if (!shouldSkip && !entity.m_7306_(this) && !(entity instanceof BloodMoonWormPartEntity)
                        && !entity.m_7307_(this) && entity != this && !isOtherWorm) {
                    // Passes false for huge: a horizontal push of 0.5 divided by distance and a
                    // lift of 0.2.
                    this.launch(entity, false);
                }
            }

            this.m_274367_(2.0F);
        } else {
            // Sets the velocity to this value rather than adding to it, so the body rises at a
            // constant rate no matter what its earlier motion was.
            this.m_20256_(new Vec3(0.0, (double) 0.03F, 0.0));
        }
        // Steering only runs when squared speed exceeds 1.0E-4. Below that, the facing is left
        // unchanged rather than being aimed by a near-zero vector.
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() > 1.0E-4) {
            // 1. 计算期望的目标角度
            // Yaw: 水平面旋转
            // atan2(y, x) 返回 [-pi, pi], 转换为角度，减90度是因为MC的0度是南，而atan2的0是东
            float targetYaw = (float) (Math.atan2(motion.f_82481_, motion.f_82479_) * (180D / Math.PI)) - 90.0F;
            // Pitch: 垂直面旋转
            float targetPitch = (float) (Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_)) * (180D / Math.PI));
            // Example: motion (1, 1, 0) gives a horizontal length of 1, so atan2(1, 1) = 45
            // degrees. That is inside the clamp. A straight-up motion would give 90 and be limited
            // to 60.
            targetPitch = Mth.m_14036_(targetPitch, -60.0F, 60.0F);
            // 2. 获取当前角度
            float currentYaw = this.m_146908_();
            // Example for yaw: motion (0, 0, 1) gives atan2(1, 0) = 90, minus 90 = 0. If the
            // current yaw is 0 and the target is 100, the wrapped difference of 100 is capped, so
            // the head turns 15 this tick.
            float currentPitch = this.m_146909_();
            // 3. 计算角度差
            float yawDiff = Mth.m_14177_(targetYaw - currentYaw); // 归一化角度差到 [-180, 180]
            // 4. 限制每帧转动速度
            float maxTurnSpeed = 15.0F;

            // Yaw限制
            if (yawDiff > maxTurnSpeed) {
                yawDiff = maxTurnSpeed;
            } else if (yawDiff < -maxTurnSpeed) {
                yawDiff = -maxTurnSpeed;
            }
            // 5. 应用新角度
            this.m_146922_(currentYaw + yawDiff);

            // Pitch 平滑
            float pitchDiff = targetPitch - currentPitch;
            // Pitch is not wrapped like yaw. It is limited to 10 degrees per tick: current 0 and
            // target 45 gives 10 now, then 20, and so on.
            float maxPitchSpeed = 10.0F; // Pitch 变化可以稍微慢一点
            if (pitchDiff > maxPitchSpeed) pitchDiff = maxPitchSpeed;
            else if (pitchDiff < -maxPitchSpeed) pitchDiff = -maxPitchSpeed;
            this.m_146926_(currentPitch + pitchDiff);
        }

        // Copies yaw into f_20883_, which getBlockInViewAway reads as the heading when it picks
        // destinations.
        this.f_20883_ = this.m_146908_();
        this.m_274367_(2.0F);
        // Chain upkeep is server-only, because getChild always returns null on the client.
        if (!this.m_9236_().f_46443_) {
            Entity child = this.getChild();
            boolean childValid = false;
            if (child != null) {
                // A child that is no longer m_6084_ or that m_213877_ reports has its id cleared.
                // The rebuild below then replaces the whole chain in the same tick.
                if (child.m_6084_() && !child.m_213877_()) {
                    childValid = true;
                } else {
                    this.setChildId(null);
                }
            }
            if (!childValid) { // 只有在没有有效子部件的情况下才生成部件
                LivingEntity partParent = this;
                // Starts true only for a head that has not yet marked its first build and is under
                // 20 ticks old. For example, a head whose chain disappears later gets a single
                // part, and SegmentCount becomes 1.
                boolean shouldBeFullSpawn = !this.isInitialSpawnComplete() && this.f_19797_ < 20;

                // 判断是否需要生成完整的蠕虫
                // 情况A：本体是 GenerateHead 生成的巨型头部
                if (this.isPartGeneratedHead()) {
                    // Part-generated heads always get exactly one segment. They are marked
                    // complete so the age-based test above is never relevant to them.
                    shouldBeFullSpawn = false; // 绝不生成完整身体
                    this.setSegmentCount(1);
                    this.setInitialSpawnComplete(true); // 标记为已完成，防止后续的移动逻辑误判
                } else {
                    // 情况B：本体是自然生成，或者是重新加载到区块的正常本体
                    if (this.getSegmentCount() <= 0) {
                        // 自然生成的Worm如果SegmentCount为0，说明是初次生成或数据未正确加载，需要生成身体
                        shouldBeFullSpawn = true;
                    }
                }

                // 设置 segments 数量
                int segments;
                // A full build is 40 parts. It sets the complete flag so the chain is not rebuilt
                // at full length again after it is replaced.
                if (shouldBeFullSpawn) {
                    segments = 40; // 完整身体段数
                    this.setSegmentCount(segments);
                    this.setInitialSpawnComplete(true); // 标记为已完成，防止后续的移动逻辑误判
                } else {
                    segments = 1; // 只有一个头部部件，作为尾巴的起点
                    this.setSegmentCount(segments); // 确保 SegmentCount 反映实际情况
                }

                int tailEnd = Math.min(3 + this.f_19796_.m_188503_(2), segments); // 结果未使用，但会消耗一次随机数

                // Each pass links a new part behind the previous link. partParent moves forward,
                // so part i's parent is part i - 1, and part 0's parent is the head.
                for (int i = 0; i < segments; i++) {
                    float scale = 1.0F;
                    float fixedSpacing = 1.8F;

                    float partRadius = fixedSpacing;
                    float partAngle = 0.0F;
                    // The parent, a radius of 1.8 and a 180 value are passed on construction.
                    // Every segment uses the same spacing and a scale of 1.
                    BloodMoonWormPartEntity part = new BloodMoonWormPartEntity(
                            EntityRegister.BLOOD_MOON_WORM_PART.get(),
                            partParent,
                            partRadius,
                            180.0F,
                            partAngle
                    );
                    part.m_20331_(partParent.m_20147_());
                    part.setParent(partParent);
                    if (this.updatePostSummon) {
                        part.setPortalTicks(i * 2);
                    }
                    part.setBodyIndex(i);
                    part.setWormScale(scale);
                    if (i == 0) {
                        part.setHead(true); // 第一个部件是头部部件
                    }
                    // The forward link is written on the previous link before the part is added to
                    // the level. This gives the head's getChild walk a complete chain from head to
                    // tail.
                    if (partParent == this) {
                        this.setChildId(part.m_20148_());
                    } else if (partParent instanceof BloodMoonWormPartEntity) {
                        ((BloodMoonWormPartEntity) partParent).setChildId(part.m_20148_());
                    }
                    part.setInitialPartPos(this);
                    partParent = part;
                    // The part is added only after all its fields and links are set, so it enters
                    // the level fully set up.
                    this.m_9236_().m_7967_(part);
                }
            }
        }
        // Stops at zero, so the value never goes negative.
        if (this.getPortalTicks() > 0) {
            this.setPortalTicks(this.getPortalTicks() - 1);
        }
        // Cleared after the chain build so staggered portal ticks apply only to a chain built in
        // the same tick the flag was set.
        if (this.updatePostSummon) {
            this.updatePostSummon = false;
        }
    }

    /**
     * Records the block position at spawn as the centre for AIFlyIdle's wandering. Pitch is reset
     * to 0 before the inherited spawn setup runs.
     */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor worldIn, DifficultyInstance difficultyIn, MobSpawnType reason,
                                  @Nullable SpawnGroupData spawnDataIn, @Nullable CompoundTag dataTag) {
        // 设置生成位置（用于随机游动中心）
        this.setSpawnPosition(this.m_20183_());
        // 只有在是第一次生成且没有从NBT加载到分段数量时才设置默认值
        if (this.getSegmentCount() <= 0) {
            this.setSegmentCount(0); // 默认分段数量，后续会根据逻辑变化
        }

        // 设置初始角度
        this.m_146926_(0.0F);

        return super.m_6518_(worldIn, difficultyIn, reason, spawnDataIn, dataTag);
    }

    /**
     * Acts only on targets for which m_20096_ holds. It pushes them horizontally away from the
     * head and lifts them.
     */
    private void launch(Entity target, boolean huge) {
        if (target.m_20096_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // Dividing the offset by the squared distance makes the push fall off as 1 over
            // distance. A target 2 blocks east gets 2 / 4 * 0.5 = 0.25 outward, and one at 1 block
            // gets 0.5. The 0.001 floor keeps an exactly overlapping target from dividing by zero.
            double distSq = Math.max(dx * dx + dz * dz, 0.001); // 避免除以零
            float force = huge ? 2.0F : 0.5F;
            target.m_5997_(dx / distSq * force, huge ? (double) 0.5F : (double) 0.2F, dz / distSq * force);
        }
    }

    /**
     * Refuses damage to creative or spectator players, to types whose registry path is
     * neon_serpent, and to every worm head or part, including this one. Anything else gets the
     * normal damage call, and its result is returned.
     */
    private boolean wormAttack(Entity entity, DamageSource source, float dmg) {
        // 跳过创造模式或旁观模式的玩家
        if (entity instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) {
                return false; // 不造成伤害
            }
        }

        // 跳过 neon_serpent 实体
        if (EntityType.m_20613_(entity.m_6095_()).m_135815_().equals("neon_serpent")) {
            return false; // 不造成伤害
        }

        // 跳过蠕虫本体和部件
        if (entity instanceof BloodMoonWormEntity || entity instanceof BloodMoonWormPartEntity) {
            return false;
        }

        return entity.m_6469_(source, dmg);
    }

    /**
     * 防止伤害在本体与部件之间递归传递的标志
     */
    private static final ThreadLocal<Boolean> isProcessingDamage = ThreadLocal.withInitial(() -> false);

    /**
     * The thread-local guard makes nested calls on the same thread, such as a part passing a hit
     * back to a head, take only the inherited damage path. They skip the chain walk, which
     * prevents endless recursion.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isProcessingDamage.get()) {
            return super.m_6469_(source, amount);
        }
        isProcessingDamage.set(true);
        boolean result;
        try {
            result = super.m_6469_(source, amount);
            if (result && m_6084_()) {
                if (!this.m_9236_().f_46443_) {
                    Entity child;
                    // Walks the chain link by link through each part's getChild. The walk stops at
                    // the first link that is null or not a part.
                    for (child = this.getChild(); child instanceof BloodMoonWormPartEntity; child = ((BloodMoonWormPartEntity) child).getChild()) {
                        BloodMoonWormPartEntity part = (BloodMoonWormPartEntity) child;
                        // Every segment gets a fixed 1.0 through hurtFromHead, whatever amount the
                        // head took.
                        part.hurtFromHead(source, 1.0F);
                    }
                }
            }
        } finally {
            // Reset in finally so an exception during the walk cannot leave this thread's guard
            // stuck at true. If it stayed true, every later hit on that thread would skip the
            // chain.
            isProcessingDamage.set(false);
        }

        return result;
    }

    /**
     * Empty body: nothing happens for the entity passed in.
     */
    @Override
    public void m_7334_(Entity entityIn) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Raises f_20919_ once per call. Removal happens only on the exact call where it equals 80,
     * and only when m_5776_ is false.
     */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ == 80 && !this.m_9236_().m_5776_()) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public void m_7822_(byte id) {
        super.m_7822_(id);
    }

    /**
     * 无目标时的随机游动逻辑。
     */
    private class AIFlyIdle extends Goal {
        /**
         * Outer-instance alias. The x, y and z fields below hold the current destination that
         * every tick hands to the move control.
         */
        protected final BloodMoonWormEntity voidWorm;
        protected double x;
        protected double y;
        protected double z;
        /**
         * Counts down from RANDOM_MOVE_INTERVAL. When it is at 0 or below, the next tick picks a
         * new wander point.
         */
        private int randomMoveCooldown = 0;
        private static final int RANDOM_MOVE_INTERVAL = 600; // 每30秒执行一次随机移动
        private boolean hasRandomTarget = false; // 标记是否有随机目标

        public AIFlyIdle() {
            super();
            this.m_7021_(EnumSet.of(Flag.MOVE));
            this.voidWorm = BloodMoonWormEntity.this;
        }

        /**
         * Cannot start while there is a live target, or when getPosition finds no clear point. The
         * point it finds becomes the first destination.
         */
        @Override
        public boolean m_8036_() {
            if (voidWorm.m_5448_() != null && voidWorm.m_5448_().m_6084_()) {
                return false; // 如果有目标，不执行随机游动
            }

            Vec3 position = this.getPosition();
            if (position == null) {
                return false;
            }
            this.x = position.f_82479_;
            this.y = position.f_82480_;
            this.z = position.f_82481_;
            return true;
        }

        /**
         * Because start sets the cooldown to 0, the first tick replaces the getPosition point with
         * one near the spawn. That point is then held for 600 ticks, and the move order is
         * repeated every tick at speed 0.5.
         */
        @Override
        public void m_8037_() {
            // 冷却时间到了则选择新的随机目标
            if (this.randomMoveCooldown <= 0) {
                Vec3 newRandomPos = getRandomPositionNearSpawnOrCurrent();
                if (newRandomPos != null) {
                    this.x = newRandomPos.f_82479_;
                    this.y = newRandomPos.f_82480_;
                    this.z = newRandomPos.f_82481_;
                    this.hasRandomTarget = true;
                }
                this.randomMoveCooldown = RANDOM_MOVE_INTERVAL; // 重置冷却时间
            } else {
                this.randomMoveCooldown--;
            }
            this.voidWorm.m_21566_().m_6849_(this.x, this.y, this.z, 0.5D);
        }

        /**
         * Example: spawn (0, 64, 0), radius 15 and angle 0 give x = 15, z = 0. With ground found
         * at 70, baseY = 70, and the height becomes 75 to 94, since nextInt(20) gives 0 to 19. If
         * the line of sight is blocked, it falls back to 15 blocks above the spawn.
         */
        @Nullable
        private Vec3 getRandomPositionNearSpawnOrCurrent() {
            // 优先选择生成点作为中心，如果没有则选择当前位置
            BlockPos spawnPos = voidWorm.getSpawnPosition();
            if (spawnPos == null) {
                spawnPos = voidWorm.m_20183_(); // 使用当前位置
            }

            double radius = 10 + voidWorm.m_217043_().m_188500_() * 10; // 随机半径
            double angle = voidWorm.m_217043_().m_188500_() * Math.PI * 2; // 随机角度

            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            double targetX = spawnPos.m_123341_() + offsetX;
            double targetZ = spawnPos.m_123343_() + offsetZ;
            // 寻找地面，并在地面上方随机高度飞行
            BlockPos groundPos = getGround(BlockPos.m_274561_(targetX, spawnPos.m_123342_(), targetZ));
            // Taking the higher of the ground and the spawn height keeps wander points at or above
            // the spawn level even over low ground.
            int baseY = Math.max(groundPos.m_123342_(), spawnPos.m_123342_()); // 确保不低于生成点Y坐标
            int flightHeight = 5 + voidWorm.m_217043_().m_188503_(20); // 随机飞行高度
            int targetY = baseY + flightHeight;

            BlockPos newPos = BlockPos.m_274561_(targetX, targetY, targetZ);
            if (!isTargetBlocked(Vec3.m_82512_(newPos))) {
                return Vec3.m_82512_(newPos);
            }

            // 如果随机位置被阻挡，则返回生成点上方的位置
            return Vec3.m_82512_(new BlockPos(spawnPos.m_123341_(), spawnPos.m_123342_() + 15, spawnPos.m_123343_()));
        }

        /**
         * Looks ahead of the current heading at full radius. If the chosen point is more than 50
         * blocks from the spawn (squared distance over 2500), it switches to a point near the
         * spawn. With no spawn position, the far point is returned unchecked.
         */
        @Nullable
        protected Vec3 getPosition() {
            // 优先使用视线外移动逻辑，如果距离过远则返回生成点附近
            Vec3 currentPos = voidWorm.m_20182_();
            Vec3 targetPos = voidWorm.getBlockInViewAway(currentPos, 1.0f);

            BlockPos spawnPos = voidWorm.getSpawnPosition();
            if (spawnPos != null && targetPos != null) {
                double distanceToSpawn = targetPos.m_82557_(Vec3.m_82512_(spawnPos));
                // 最大允许偏离生成点的距离为 50 格
                double maxDistanceSq = 50.0 * 50.0;
                if (distanceToSpawn > maxDistanceSq) {
                    return getPositionNearSpawn();
                }
            }
            return targetPos;
        }

        /**
         * Picks a point on a ring 70 to 90 blocks from the spawn, using the same ground and height
         * rule as the random wander. It returns null only when no spawn position is stored.
         */
        @Nullable
        protected Vec3 getPositionNearSpawn() {
            BlockPos spawnPos = voidWorm.getSpawnPosition();
            if (spawnPos == null) {
                return null;
            }
            double angle = voidWorm.m_217043_().m_188500_() * Math.PI * 2;
            double radius = 70 + voidWorm.m_217043_().m_188500_() * 20; // 以生成点为中心的随机半径
            double x = spawnPos.m_123341_() + Math.cos(angle) * radius;
            double z = spawnPos.m_123343_() + Math.sin(angle) * radius;

            BlockPos groundPos = getGround(BlockPos.m_274561_(x, spawnPos.m_123342_(), z));
            int baseY = Math.max(groundPos.m_123342_(), spawnPos.m_123342_());
            int yOffset = 5 + voidWorm.m_217043_().m_188503_(20);
            int targetY = baseY + yOffset;

            BlockPos newPos = BlockPos.m_274561_(x, targetY, z);
            if (!isTargetBlocked(Vec3.m_82512_(newPos))) {
                return Vec3.m_82512_(newPos);
            }
            return Vec3.m_82512_(new BlockPos(spawnPos.m_123341_(), spawnPos.m_123342_() + 15, spawnPos.m_123343_()));
        }

        /**
         * Keeps running while the squared distance is over 20 (about 4.5 blocks), f_19862_ is
         * false and there is no live target. Once the worm reaches the point or bumps something,
         * the goal stops, and canUse must pick a new one.
         */
        @Override
        public boolean m_8045_() {
            // 只有在没有目标且离目标点足够远时才继续移动
            return this.voidWorm.m_20275_(this.x, this.y, this.z) > 20.0 // 距离目标点的平方超过 20 才继续
                    && !this.voidWorm.f_19862_ // 没有碰撞
                    && (this.voidWorm.m_5448_() == null || !this.voidWorm.m_5448_().m_6084_()); // 没有活着的目标
        }

        /**
         * Issues a move order right away toward the point chosen in canUse.
         */
        @Override
        public void m_8056_() { // start()
            this.voidWorm.m_21566_().m_6849_(this.x, this.y, this.z, 0.5D);
            this.randomMoveCooldown = 0; // 立即选择一个新的随机目标
            this.hasRandomTarget = false; // 重置标记
        }

        @Override
        public void m_8041_() { // stop()
            // Stops the navigator so a stale path does not keep steering after the goal ends.
            this.voidWorm.m_21573_().m_26573_();
            this.randomMoveCooldown = 0; // 清理冷却时间
            this.hasRandomTarget = false; // 清理标记
            super.m_8041_();
        }

    }

    /**
     * Alternates between circling and charging at the live target. Every tick it also bites or
     * knocks back eligible entities within 2 blocks.
     */
    public class AIAttack extends Goal {
        /**
         * Counts toward maxCircleTime. When that limit is passed, the limit is rerolled and the
         * circling point is dropped.
         */
        private int modeTicks = 0; // 模式持续时间
        /**
         * Rerolled to 60 to 259 ticks on start and whenever modeTicks passes it.
         */
        private int maxCircleTime = 500;
        /**
         * Current destination. When null, no move order is issued for that tick.
         */
        private Vec3 moveTo = null;

        // 用于跟踪冲刺和待机模式
        private boolean isChargingMode = false; // 是否处于冲刺模式
        /**
         * A charge lasts exactly 40 ticks. During it, the destination is set to the target's
         * current position on every tick.
         */
        private int chargeModeTicks = 0; // 冲刺模式已持续时间
        private static final int CHARGE_MODE_DURATION = 40; // 冲刺模式持续时间 (2秒)
        private static final int NORMAL_MODE_MIN_DURATION = 60; // 待机模式最短持续时间 (3秒)
        private int normalModeTicks = 0; // 待机模式已持续时间

        public AIAttack() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        /**
         * Can only start with a target that is present and m_6084_.
         */
        @Override
        public boolean m_8036_() {
            return BloodMoonWormEntity.this.m_5448_() != null && BloodMoonWormEntity.this.m_5448_().m_6084_();
        }

        /**
         * Clears the mode counters so the next target starts in circling mode. moveTo is not reset
         * here.
         */
        @Override
        public void m_8041_() {
            // 当攻击目标丢失时，重置所有状态
            this.modeTicks = 0;
            this.isChargingMode = false;
            this.chargeModeTicks = 0;
            this.normalModeTicks = 0;
        }

        @Override
        public void m_8056_() {
            this.maxCircleTime = 60 + BloodMoonWormEntity.this.f_19796_.m_188503_(200);
            // 初始化状态，每次开始新的攻击目标时重置
            this.isChargingMode = false;
            this.chargeModeTicks = 0;
            this.normalModeTicks = 0;
        }

        /**
         * Order each tick: nearby entities are handled first, then the mode state machine sets
         * moveTo, then the move control receives it.
         */
        @Override
        public void m_8037_() {
            LivingEntity target = BloodMoonWormEntity.this.m_5448_();
            boolean hitAny = false;
            // This same value is passed to the move control in both modes. Charging only changes
            // the destination, not the speed.
            float speed = 1.0F; // 固定速度

            // AOE 攻击逻辑
            for (Entity entity : BloodMoonWormEntity.this.m_9236_().m_45976_(LivingEntity.class, BloodMoonWormEntity.this.m_20191_().m_82400_((double) 2.0F))) {
                boolean shouldSkip = false;

                // 跳过创造模式或旁观模式的玩家
                if (entity instanceof Player player) {
                    if (player.m_7500_() || player.m_5833_()) {
                        shouldSkip = true;
                    }
                }

                // 跳过 neon_serpent 实体
                if (!shouldSkip && EntityType.m_20613_(entity.m_6095_()).m_135815_().equals("neon_serpent")) {
                    shouldSkip = true;
                }

                // 检查是否是其他蠕虫实体 (本体或部件)
                //    并且不是“自己” (如果是本体，则 entity != this)
                boolean isOtherWorm = (entity instanceof BloodMoonWormEntity && entity != BloodMoonWormEntity.this) ||
                        (entity instanceof BloodMoonWormPartEntity);

                // 只有当实体不应被跳过，且不是自身、不是任何部件、
                // 不是同盟，也不是其他蠕虫时，才执行攻击逻辑
                if (!shouldSkip && !entity.m_7306_(BloodMoonWormEntity.this) && !(entity instanceof BloodMoonWormPartEntity)
                        && !entity.m_7307_(BloodMoonWormEntity.this) && entity != BloodMoonWormEntity.this && !isOtherWorm) {

                    // The first contact while the mouth is closed only sets the jaw countdown to
                    // 15. Bites begin on a later tick, once isMouthOpen reports true. A bite pairs
                    // the strong launch with 8 to 16 damage from a source built from this entity.
                    if (BloodMoonWormEntity.this.isMouthOpen()) {
                        BloodMoonWormEntity.this.launch(entity, true);
                        BloodMoonWormEntity.this.wormAttack(entity, BloodMoonWormEntity.this.m_269291_().m_269333_(BloodMoonWormEntity.this), 8.0F + BloodMoonWormEntity.this.f_19796_.m_188501_() * 8.0F);
                    } else {
                        BloodMoonWormEntity.this.openMouth(15);
                    }
                }
            }

            // --- 移动逻辑 ---
            if (target != null) {
                // The charge ends when chargeModeTicks reaches 40. moveTo is then set to null so
                // circling picks a new point on the next tick instead of heading for the target's
                // old position.
                if (this.isChargingMode) {
                    // --- 冲刺模式逻辑 ---
                    this.chargeModeTicks++;
                    this.moveTo = target.m_20182_(); // 冲刺模式下，目标锁定玩家当前位置

                    if (this.chargeModeTicks >= CHARGE_MODE_DURATION) {
                        // 冲刺模式结束，重置状态，回到待机模式
                        this.isChargingMode = false;
                        this.chargeModeTicks = 0;
                        this.normalModeTicks = 0; // 重置待机计时器
                        this.moveTo = null; // 清除移动目标，让待机模式快速接管
                    }
                } else {
                    // --- 待机模式逻辑 (绕行) ---
                    this.normalModeTicks++;
                    // 在 NORMAL_MODE_MIN_DURATION 的基础上加一个随机延迟
                    int nextChargeDelay = NORMAL_MODE_MIN_DURATION + BloodMoonWormEntity.this.f_19796_.m_188503_(60); // 3-6秒随机待机

                    // The delay is rerolled every tick (60 to 119), so the charge starts on the
                    // first tick the counter meets a fresh roll. That is never before tick 60 and
                    // always by tick 119.
                    if (this.normalModeTicks >= nextChargeDelay) {
                        // 达到随机切换时间阈值，切换到冲刺模式
                        this.isChargingMode = true;
                        this.chargeModeTicks = 0;
                        this.normalModeTicks = 0; // 重置待机计时器
                        this.moveTo = target.m_20182_(); // 切换时立即锁定目标位置
                    } else {
                        // 待机模式下的绕行逻辑
                        if (this.moveTo == null || BloodMoonWormEntity.this.m_20238_(this.moveTo) < 16.0 || BloodMoonWormEntity.this.f_19862_) {
                            // 当移动目标为空、接近目标或发生碰撞时，重新选择一个绕行点
                            this.moveTo = BloodMoonWormEntity.this.getBlockInViewAway(target.m_20182_(), 0.4F + BloodMoonWormEntity.this.f_19796_.m_188501_() * 0.2F);
                        }
                    }
                }
                // This timer runs in both modes. When it expires during a charge, only the limit
                // is rerolled and the charge destination is kept.
                this.modeTicks++;
                if (this.modeTicks > this.maxCircleTime) {
                    this.maxCircleTime = 60 + BloodMoonWormEntity.this.f_19796_.m_188503_(200);
                    this.modeTicks = 0;
                    // 如果不在冲刺模式，则清除 moveTo，强制待机模式重新选择绕行点
                    if (!this.isChargingMode) {
                        this.moveTo = null;
                    }
                }
            }

            // If getBlockInViewAway returned null, nothing is sent this tick, and circling tries
            // again on the next tick.
            if (this.moveTo != null) {
                BloodMoonWormEntity.this.m_21566_().m_6849_(this.moveTo.f_82479_, this.moveTo.f_82480_, this.moveTo.f_82481_, speed);
            }
        }
    }

    // 在指定位置周围随机选取一个飞行目标点，被阻挡时返回 null
    public Vec3 getBlockInViewAway(Vec3 fleePos, float radiusAdd) {
        // Always negative: -9.45 to -32.45 blocks, times radiusAdd. So circling at 0.4 to 0.6
        // stays closer than the full-radius idle look-ahead.
        float radius =  (-9.45f - this.m_217043_().m_188503_(24)) * radiusAdd;
        float neg = this.m_217043_().m_188499_() ? 1 : -1;
        float renderYawOffset = this.f_20883_;
        // The heading in radians plus about pi, plus a random swing of up to one radian to either
        // side.
        float angle = (0.01745329251F * renderYawOffset) + 3.15f + (this.m_217043_().m_188501_() * neg);
        // Both the pi inside the sine and the roughly pi added above flip the sign, as does the
        // negative radius. The result is an offset of |radius| * (-sin h, cos h) for heading h,
        // which is the facing direction for yaw in Minecraft's convention.
        double extraX = (double) (radius * Mth.m_14031_(3.1415927F + angle));
        double extraZ = (double) (radius * Mth.m_14089_(angle));
        // The y of fleePos is dropped here. getGround rescans downward from the worm's own height
        // instead.
        BlockPos radialPos = BlockPos.m_274561_(fleePos.m_7096_() + extraX, 0, fleePos.m_7094_() + extraZ);
        BlockPos ground = this.getGround(radialPos);
        // How high the worm currently is above the ground under the chosen column.
        int distFromGround = (int) this.m_20186_() - ground.m_123342_();
        // 增加飞行高度的随机性
        int flightHeight = 10 + this.m_217043_().m_188503_(20); // 10-30格的随机高度
        // When more than 8 blocks up, the point is 10 to 29 above the ground. Lower than that, it
        // is 15 to 24 above, which lifts a low-flying worm.
        BlockPos newPos = ground.m_6630_(distFromGround > 8 ? flightHeight : this.m_217043_().m_188503_(10) + 15);
        // The point needs a clear straight line from the eye position and must be more than 1
        // block away (squared distance over 1). Otherwise the caller gets null.
        if (!this.isTargetBlocked(Vec3.m_82512_(newPos)) && this.m_20238_(Vec3.m_82512_(newPos)) > 1.0) {
            return Vec3.m_82512_(newPos);
        } else {
            return null;
        }
    }

    /**
     * Scans down the column from the worm's own height (m_20186_) until m_280296_ holds for the
     * block state, stopping at y = -63.
     */
    private BlockPos getGround(BlockPos in) {
        BlockPos position;
        for(position = BlockPos.m_274561_((double)in.m_123341_(), this.m_20186_(), (double)in.m_123343_()); position.m_123342_() > -63 && !this.m_9236_().m_8055_(position).m_280296_(); position = position.m_7495_()) {
        }

        // A scan that reaches -63 without a match counts as no ground. It returns a point 120 to
        // 124 above -63, so 57 to 61, instead of a floor in the void.
        if (position.m_123342_() < -62) {
            return position.m_6630_(120 + this.f_19796_.m_188503_(5));
        } else {
            return position;
        }
    }

    /**
     * Casts a ray from m_20185_, m_20188_ and m_20189_ to the target against block collision
     * shapes, ignoring fluids. Any block hit counts as blocked.
     */
    private boolean isTargetBlocked(Vec3 target) {
        Vec3 Vector3d = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        return this.m_9236_().m_45547_(new ClipContext(Vector3d, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() != HitResult.Type.MISS;
    }

    /**
     * After the inherited handling, the server removes the entity with KILLED at once instead of
     * waiting for the 80-call counter.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * The requested seconds are ignored. It always routes to the setter below with 0.
     */
    @Override
    public void m_20254_(int seconds) {
        this.m_7311_(0);
    }

    /**
     * Every value is replaced with 0 before it reaches the inherited setter.
     */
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

    /**
     * Runs the inherited logic first, then forces the value set by m_7311_ back to 0.
     */
    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    /**
     * Returns 0 in every case.
     */
    @Override
    public int m_20094_() {
        return 0;
    }
}
