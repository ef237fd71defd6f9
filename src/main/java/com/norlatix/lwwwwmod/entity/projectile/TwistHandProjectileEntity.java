/*
 * A throwable projectile, animated with GeckoLib, that can turn toward a chosen living target
 * after a countdown. On any hit it looks nearby for free space above solid ground and places a
 * TwistAroundHandEntity there, then removes itself. Synced entries carry the target ID, delay,
 * flags and shooter UUID, while server-only fields hold the cached target, the countdown, the
 * redirect flag and the age. The caller sets the target and delay, and the per-tick method counts
 * down and calls performRedirect. The hit dispatch runs the spawn search (findValidSpawnPosition,
 * then isValidSpawnPosition, then spawnTwistHandEntity).
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.TwistAroundHandEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TwistHandProjectileEntity extends ThrowableProjectile implements GeoEntity {

    // 数据同步键
    private static final EntityDataAccessor<Boolean> HAS_REDIRECT = SynchedEntityData.m_135353_(TwistHandProjectileEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the target's numeric entity ID, with -1 meaning no target; performRedirect uses it to
     * look the target up again when the cached reference is missing or fails its liveness check.
     */
    private static final EntityDataAccessor<Integer> REDIRECT_TARGET_ID = SynchedEntityData.m_135353_(TwistHandProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> REDIRECT_DELAY = SynchedEntityData.m_135353_(TwistHandProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SHOULD_REDIRECT = SynchedEntityData.m_135353_(TwistHandProjectileEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Kept so spawnTwistHandEntity can still pass an owner UUID to the hand when the live owner
     * lookup gives no LivingEntity.
     */
    private static final EntityDataAccessor<Optional<UUID>> SHOOTER_UUID = SynchedEntityData.m_135353_(TwistHandProjectileEntity.class, EntityDataSerializers.f_135041_);

    // 缓存字段
    private LivingEntity cachedRedirectTarget = null;
    /**
     * Server-side countdown that the tick decrements; the synced REDIRECT_DELAY copy is written
     * once in setRedirectDelay and is not decremented.
     */
    private int redirectDelayRemaining = 0;
    /**
     * Gates performRedirect so the turn toward the target happens at most once; it is saved and
     * loaded with the entity's tag.
     */
    private boolean hasRedirected = false;

    // 动画系统
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");

    // 生命周期控制
    private int lifeTicks = 0;
    /**
     * Counted in server passes of the per-tick method, so with 200 the projectile goes on the
     * 200th pass.
     */
    private static final int MAX_LIFE = 200; // 最大存活时间(10秒)

    // 寻找可行生成位置的范围（上下各10格）
    private static final int SEARCH_RADIUS_VERTICAL = 10;
    // 寻找可行生成位置的范围（水平方向最大范围）
    private static final int SEARCH_RADIUS_HORIZONTAL = 20;

    // 基础构造函数
    public TwistHandProjectileEntity(EntityType<? extends TwistHandProjectileEntity> type, Level level) {
        super(type, level);
    }

    // 带射击者的构造函数
    public TwistHandProjectileEntity(EntityType<? extends TwistHandProjectileEntity> type, Level level, LivingEntity shooter) {
        super(type, level);
        this.m_5602_(shooter);
        // Starts at the shooter's x and z, with y taken from the shooter's m_20188_ value lowered
        // by 0.1.
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());

        // 保存射击者的UUID
        if (shooter != null) {
            this.f_19804_.m_135381_(SHOOTER_UUID, Optional.of(shooter.m_20148_()));
        }
    }

    // 获取射击者的UUID
    public Optional<UUID> getShooterUUID() {
        return this.f_19804_.m_135370_(SHOOTER_UUID);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(HAS_REDIRECT, false);
        this.f_19804_.m_135372_(REDIRECT_TARGET_ID, -1);
        this.f_19804_.m_135372_(REDIRECT_DELAY, 0);
        this.f_19804_.m_135372_(SHOOTER_UUID, Optional.empty());
        // Defaults to true, so a target and delay set by the caller are acted on unless
        // setShouldRedirect(false) is called.
        this.f_19804_.m_135372_(DATA_SHOULD_REDIRECT, true); // 默认应该转向目标
    }

    public void setShouldRedirect(boolean shouldRedirect) {
        this.f_19804_.m_135381_(DATA_SHOULD_REDIRECT, shouldRedirect);
    }

    public boolean shouldRedirect() {
        return this.f_19804_.m_135370_(DATA_SHOULD_REDIRECT);
    }

    /**
     * 设置重定向目标
     */
    public void setRedirectTarget(LivingEntity target) {
        if (target == null) {
            return;
        }

        // Also raises HAS_REDIRECT, so that entry is already true once a target is assigned,
        // before any turn has happened; performRedirect gates on the hasRedirected field instead.
        this.cachedRedirectTarget = target;
        this.f_19804_.m_135381_(HAS_REDIRECT, true);
        this.f_19804_.m_135381_(REDIRECT_TARGET_ID, target.m_19879_());
    }

    /**
     * 设置重定向延迟时间
     */
    public void setRedirectDelay(int ticks) {
        // A delay of zero or less never triggers a redirect, because the tick only counts down
        // while the value is above zero.
        this.redirectDelayRemaining = ticks;
        this.f_19804_.m_135381_(REDIRECT_DELAY, ticks);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // Age, countdown and bounds checks run only when the level's f_46443_ flag is false,
            // so they happen on the server side alone.
            this.lifeTicks++;

            // 寿命检查
            if (this.lifeTicks >= MAX_LIFE) {
                this.m_146870_();
                return;
            }

            // 处理重定向延迟
            if (shouldRedirect() && !hasRedirected && redirectDelayRemaining > 0) {
                // Example: a delay of 3 is decremented on three passes, and performRedirect runs
                // on the third when the counter reaches 0.
                redirectDelayRemaining--;

                // 延迟结束，执行重定向
                if (redirectDelayRemaining <= 0) {
                    // If no live target is found here, hasRedirected stays false but the counter
                    // is already 0, so the tick makes no further attempt.
                    performRedirect();
                }
            }

            // 世界边界检测
            if (this.m_20186_() < -64 || this.m_20186_() > 320) {
                // Vertical limits are fixed at -64 and 320, not read from the level.
                this.m_146870_();
            }
        }
    }

    /**
     * 执行重定向逻辑
     */
    private void performRedirect() {
        if (hasRedirected) {
            return; // 已经重定向过，直接返回
        }

        LivingEntity target = this.cachedRedirectTarget;

        // 尝试通过ID重新获取目标
        if (target == null || !target.m_6084_()) {
            // The -1 sentinel skips the lookup; a result that is not a LivingEntity is also
            // ignored and leaves target unchanged.
            int targetId = this.f_19804_.m_135370_(REDIRECT_TARGET_ID);
            if (targetId != -1 && this.m_9236_().m_6815_(targetId) instanceof LivingEntity livingTarget) {
                target = livingTarget;
                this.cachedRedirectTarget = target;
            }
        }

        // Aims at the target's position raised by half of its m_20206_ value, normalised so only
        // direction is kept.
        if (target != null && target.m_6084_()) {
            // 计算朝向目标的方向
            Vec3 toTarget = target.m_20182_()
                    .m_82520_(0, target.m_20206_() * 0.5, 0)
                    .m_82546_(this.m_20182_())
                    .m_82541_();

            // 修改飞行方向（加速）
            double currentSpeed = 1.2;
            // Speed is fixed at 1.2 regardless of distance; for a unit direction of (0.6, 0.8, 0)
            // the new velocity is (0.72, 0.96, 0).
            this.m_20334_(
                    toTarget.f_82479_ * currentSpeed,
                    toTarget.f_82480_ * currentSpeed,
                    toTarget.f_82481_ * currentSpeed
            );

            // Set only after a successful turn, so a missing target leaves the flag false.
            hasRedirected = true;
            this.f_19804_.m_135381_(HAS_REDIRECT, true);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Returns early when the level's f_46443_ flag is true, so the damage, healing and
        // spawning in the two handlers below are reached through here only when that flag is
        // false.
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();

        // 对目标造成伤害
        if (target instanceof LivingEntity livingTarget) {
            // 仅在射击者为生物时生效
            if (this.m_19749_() instanceof LivingEntity shooter) {
                // 造成伤害
                livingTarget.m_6469_(
                        this.m_269291_().m_269299_(this, shooter),
                        5.0f
                );

                // 给射击者治疗
                if (!this.m_9236_().f_46443_ && shooter.m_6084_()) {
                    // Heals the shooter by the same 5.0 dealt; both happen only when the owner is
                    // a LivingEntity, and the heal also needs the shooter to pass m_6084_.
                    shooter.m_5634_(5.0f);
                }
            }
        }

        // 寻找可生成的位置
        Vec3 hitPos = result.m_82450_();
        // Math.floor before the int cast matters for negative coordinates: -1.3 floors to -2,
        // whereas a plain cast would give -1. Example: (3.7, 64.2, -1.3) becomes block (3, 64,
        // -2).
        BlockPos hitBlockPos = new BlockPos(
                (int) Math.floor(hitPos.f_82479_),
                (int) Math.floor(hitPos.f_82480_),
                (int) Math.floor(hitPos.f_82481_)
        );

        // The spawn search runs whether or not the struck entity was living, and the projectile is
        // removed even when no spot is found.
        BlockPos spawnPos = findValidSpawnPosition(hitBlockPos);

        if (spawnPos != null) {
            // 在目标位置生成 TwistAroundHandEntity
            spawnTwistHandEntity(spawnPos);
        }

        // 移除弹射物
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // 处理方块碰撞
        Vec3 hitPos = result.m_82450_();
        // Same flooring as for entity hits, so both handlers start the search from the block
        // containing the hit point.
        BlockPos hitBlockPos = new BlockPos(
                (int) Math.floor(hitPos.f_82479_),
                (int) Math.floor(hitPos.f_82480_),
                (int) Math.floor(hitPos.f_82481_)
        );

        // 寻找可生成的位置
        BlockPos spawnPos = findValidSpawnPosition(hitBlockPos);

        if (spawnPos != null) {
            // 在目标位置生成 TwistAroundHandEntity
            spawnTwistHandEntity(spawnPos);
        }

        // 移除弹射物
        this.m_146870_();
    }

    /**
     * 寻找可生成的位置
     * 先在命中点垂直扫描，再逐圈向外扩展搜索
     */
    private BlockPos findValidSpawnPosition(BlockPos center) {
        // 首先尝试命中点上下各10格范围内的垂直扫描
        for (int yOffset = -SEARCH_RADIUS_VERTICAL; yOffset <= SEARCH_RADIUS_VERTICAL; yOffset++) {
            // Scans the hit column from 10 below to 10 above, lowest first, so the lowest valid
            // ground in range wins.
            BlockPos checkPos = center.m_7918_(0, yOffset, 0);
            if (isValidSpawnPosition(checkPos)) {
                // The ground block is what gets validated; the returned spawn point is the cell
                // above it.
                return checkPos.m_7494_(); // 返回地面上方一格作为生成点
            }
        }

        // 如果垂直范围内找不到，尝试水平扩展搜索
        for (int radius = 1; radius <= SEARCH_RADIUS_HORIZONTAL; radius++) {
            // 向四个方向搜索
            for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                    // Keeps only the outer ring of each square: radius 1 checks 8 columns and
                    // radius r checks 8r, skipping the inner ones already covered.
                    if (Math.abs(xOffset) != radius && Math.abs(zOffset) != radius) {
                        continue; // 只检查边缘
                    }

                    // 在每个水平位置垂直扫描
                    for (int yOffset = -SEARCH_RADIUS_VERTICAL; yOffset <= SEARCH_RADIUS_VERTICAL; yOffset++) {
                        // Each ring column is scanned over the same 21 heights; with radius up to
                        // 20 the worst case is 21 + 21·8·210 = 35301 checks before returning null.
                        BlockPos checkPos = center.m_7918_(xOffset, yOffset, zOffset);
                        if (isValidSpawnPosition(checkPos)) {
                            return checkPos.m_7494_();
                        }
                    }
                }
            }
        }

        // 如果都找不到，返回null
        return null;
    }

    /**
     * 检查位置是否可生成
     */
    private boolean isValidSpawnPosition(BlockPos groundPos) {
        // A position is valid only when the height is in range, the cell above is m_60795_ or
        // m_247087_, the ground is m_280296_, and nothing blocks the space.
        Level level = this.m_9236_();

        // 检查高度是否在世界范围内
        if (groundPos.m_123342_() < -64 || groundPos.m_123342_() > 319) {
            return false;
        }

        // 检查地面上方一格是否为空气
        BlockPos above = groundPos.m_7494_();
        // Reading block states here means that cells in unloaded areas are evaluated through
        // whatever m_8055_ returns for them.
        BlockState aboveState = level.m_8055_(above);

        // 检查地面方块是否可站立
        BlockState groundState = level.m_8055_(groundPos);

        // 检查上方是否为空气或可替换方块
        boolean isAirAbove = aboveState.m_60795_() || aboveState.m_247087_();

        // 检查地面是否为实心方块
        boolean hasGroundSupport = groundState.m_280296_();

        // 检查是否有实体阻挡
        AABB checkBox = new AABB(above).m_82400_(0.5);
        // The box is the cell above grown by 0.5 on every side, a 2×2×2 volume; this projectile,
        // other TwistHandProjectileEntity instances and entities failing m_6084_ do not count as
        // blockers.
        boolean noEntityCollision = level.m_6443_(Entity.class, checkBox,
                        e -> e != this && !(e instanceof TwistHandProjectileEntity) && e.m_6084_())
                .isEmpty();

        // All three conditions must hold; any blocker moves the search on to the next height or
        // column.
        return isAirAbove && hasGroundSupport && noEntityCollision;
    }

    /**
     * 在指定位置生成 TwistAroundHandEntity
     */
    private void spawnTwistHandEntity(BlockPos spawnPos) {
        // Does nothing unless the level is a ServerLevel, so no hand is created in any other
        // level.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 创建实体
        TwistAroundHandEntity handEntity = new TwistAroundHandEntity(
                EntityRegister.TWIST_AROUND_HAND.get(),
                serverLevel
        );

        // 设置位置和旋转
        float randomYaw = this.f_19796_.m_188501_() * 360.0F;
        // Placed at the block's horizontal center, on its floor.
        handEntity.m_6034_(
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5
        );
        // The same random yaw in [0, 360) is applied through both rotation setters so the two
        // values agree.
        handEntity.m_146922_(randomYaw);
        handEntity.m_5616_(randomYaw);

        // 如果有射击者，设置到 TwistAroundHandEntity 中
        LivingEntity owner = this.m_19749_() instanceof LivingEntity ? (LivingEntity) this.m_19749_() : null;
        // Prefers the live owner's UUID; this needs the owner to be a LivingEntity.
        if (owner != null) {
            handEntity.setShooterUUID(owner.m_20148_());
        }
        // 或者使用保存的UUID
        else {
            // Falls back to the stored UUID; if that is empty too, the hand is added with no
            // shooter UUID set.
            Optional<UUID> shooterUUID = getShooterUUID();
            shooterUUID.ifPresent(handEntity::setShooterUUID);
        }

        // 添加到世界
        serverLevel.m_7967_(handEntity);
    }

    /**
     * 自定义发射方向
     */
    public void shoot(Vec3 targetPos, float speed, float inaccuracy) {
        // Direction runs from the current position to targetPos and is normalised, so the speed
        // and inaccuracy arguments alone decide how fast it travels.
        Vec3 direction = targetPos.m_82546_(this.m_20182_()).m_82541_();
        this.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, inaccuracy);
    }

    /**
     * 注册动画控制器
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "Main" with a transition length of 0 always plays the looping
        // "fly" animation.
        controllers.add(new AnimationController<>(this, "Main", 0, state ->
                state.setAndContinue(FLY_ANIM)));
    }

    /**
     * 获取动画实例缓存
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * 是否可被选中
     */
    @Override
    public boolean m_6087_() {
        // Always returns false.
        return false;
    }

    /**
     * 不可伤害（投射物不会被攻击）
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount without calling the parent, so damage never
        // reaches the inherited handling.
        return false;
    }

    /**
     * 网络同步
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks to build the spawn packet sent to clients for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * NBT 数据读取
     */
    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Missing keys read as 0 or false, which restarts the age and leaves no pending countdown.
        this.lifeTicks = compound.m_128451_("LifeTicks");
        this.redirectDelayRemaining = compound.m_128451_("RedirectDelay");
        this.hasRedirected = compound.m_128471_("HasRedirected");
    }

    /**
     * NBT 数据保存
     */
    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only age, countdown and the redirect flag are written; the cached target and the synced
        // entries are not part of this tag.
        compound.m_128405_("LifeTicks", this.lifeTicks);
        compound.m_128405_("RedirectDelay", this.redirectDelayRemaining);
        compound.m_128379_("HasRedirected", this.hasRedirected);
    }
}
