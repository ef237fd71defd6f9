/*
 * Runs a server-side summoning ritual for the soul altar: activate() arms a 100-tick countdown and
 * sets the block's ACTIVE property, and tick() counts it down while emitting two kinds of
 * particles, each on its own interval. When the countdown runs out, tick() tries to summon a
 * ThunderRex with lightning and a particle burst, then clears ACTIVE. tick() does nothing unless
 * the state is ACTIVE, so the block state, not the timer, decides whether the ritual runs. No
 * ThunderRex is spawned while one is already within 50 blocks, and the spawn spot is searched from
 * above the altar outward.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.blocks.SoulAltarBlock;
import com.norlatix.lwwwwmod.entity.ThunderRexEntity;
import com.norlatix.lwwwwmod.init.BlockEntityInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 灵魂祭坛方块实体
 *
 * 负责处理祭坛的动画、激活计时以及ThunderRex的召唤逻辑
 */
public class SoulAltarBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    /** ThunderRex 周围检测范围 */
    public static final int CHECK_RADIUS = 50;

    /** 激活持续时间（tick） */
    private static final int ACTIVATION_DURATION = 100;


    /** 地面粒子生成间隔 */
    private static final int GROUND_PARTICLE_INTERVAL = 8;

    /** 周围粒子生成间隔 */
    private static final int SURROUNDING_PARTICLE_INTERVAL = 6;

    /** 激活倒计时 */
    private int activeTimer = 0;

    /** 地面粒子计时器 */
    private int groundParticleTimer = 0;

    /** 周围粒子计时器 */
    private int surroundingParticleTimer = 0;

    public SoulAltarBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.SOUL_ALTAR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * 激活祭坛
     * 启动激活计时并更新方块状态
     */
    public void activate() {
        // Only the server runs the ritual; a missing level or the client side leaves the timer and
        // state untouched.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        this.activeTimer = ACTIVATION_DURATION;
        // Both particle timers restart, so the first ground particle appears on the 8th active
        // tick and the first surrounding ring on the 6th.
        this.groundParticleTimer = 0;
        this.surroundingParticleTimer = 0;

        BlockState state = this.m_58900_();
        // Flag 3 notifies neighbours and sends the change to clients; tick() reads this ACTIVE
        // value, so the countdown only starts once it is set.
        this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(SoulAltarBlock.ACTIVE, true), 3);
        // Marks the block entity as changed so the new timer value gets saved.
        this.m_6596_();

        // 播放激活音效
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * 每tick更新逻辑
     * 处理激活倒计时、ThunderRex生成和激活状态结束
     *
     * @param level 当前世界
     * @param pos 方块位置
     * @param state 方块状态
     * @param entity 方块实体
     */
    public void tick(Level level, BlockPos pos, BlockState state, SoulAltarBlockEntity entity) {
        if (level.f_46443_) {
            return;
        }

        // 只处理激活状态的祭坛
        if (!state.m_61143_(SoulAltarBlock.ACTIVE)) {
            // An inactive altar returns before touching any timer, so activeTimer only moves while
            // ACTIVE is true.
            return;
        }

        // The cast holds because the client side returned above.
        ServerLevel serverLevel = (ServerLevel) level;
        // The decrement comes first, so from 100 the timer reaches 0 and triggers the summon on
        // the 100th active tick.
        this.activeTimer--;

        // 低频生成地面粒子与环绕粒子
        spawnGroundParticles(serverLevel, pos);
        spawnSurroundingParticles(serverLevel, pos);

        // 激活时间结束，尝试召唤 ThunderRex
        if (this.activeTimer <= 0) {
            // The <= 0 test also ends a ritual whose timer was loaded as 0 while ACTIVE is still
            // set: it drops to -1 and summons on the next tick.
            spawnThunderRex(serverLevel, pos);

            level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0F, 1.0F);

            // Clearing ACTIVE stops later ticks from doing any work; the timer is reset so the
            // saved value is never negative.
            level.m_7731_(pos, state.m_61124_(SoulAltarBlock.ACTIVE, false), 3);
            this.activeTimer = 0;
        }
    }

    /**
     * 检测指定范围内是否存在 ThunderRex
     *
     * @param level 当前世界
     * @param pos 中心位置
     * @param range 检测范围
     * @return 是否存在
     */
    public boolean isThunderRexNearby(Level level, BlockPos pos, double range) {
        // Matches any ThunderRex touching the altar's block grown by range on every side, so a
        // range of 50 searches a 101-block cube, not a sphere.
        return !level.m_45976_(ThunderRexEntity.class, new AABB(pos).m_82400_(range)).isEmpty();
    }

    /**
     * 召唤 ThunderRex
     * 在祭坛上方或附近找到有足够空间的位置生成
     */
    private void spawnThunderRex(ServerLevel level, BlockPos altarPos) {
        // A ThunderRex nearby cancels the spawn and all its effects, yet tick() still plays its
        // sound and deactivates the altar.
        if (isThunderRexNearby(level, altarPos, CHECK_RADIUS)) {
            return;
        }

        BlockPos spawnPos = findSpawnPos(level, altarPos);

        ThunderRexEntity rex = EntityRegister.THUNDER_REX.get().m_20615_(level);
        // A null result skips the summon and its effects.
        if (rex == null) {
            return;
        }

        // Centres the entity on the chosen block and gives it a random yaw from 0 to 360 degrees.
        rex.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
        rex.m_146922_(level.f_46441_.m_188501_() * 360.0F);
        level.m_7967_(rex);

        // 生成音效和雷电
        level.m_5594_(null, spawnPos, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.0F, 0.8F);

        // Lightning is created the same way and only added when creation returns an entity.
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning != null) {
            lightning.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            lightning.m_20874_(true);
            level.m_7967_(lightning);
        }

        // 召唤冲击粒子
        spawnSummonBurst(level, spawnPos);
    }

    /**
     * 计算 ThunderRex 生成位置
     * 优先在祭坛正上方，如果空间不足则往外扩散寻找脚下有实心方块的位置
     */
    private BlockPos findSpawnPos(ServerLevel level, BlockPos altarPos) {
        BlockPos above = altarPos.m_7494_();
        if (hasSpawnSpace(level, above)) {
            return above;
        }

        // Tries distances 2, 3 and 4 along the four horizontal directions only, so diagonal spots
        // are never tested; the first fit wins, favouring nearer rings.
        for (int distance = 2; distance <= 4; distance++) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // 检查距离 distance 格的平面
                BlockPos base = altarPos.m_5484_(direction, distance);

                // 检查脚下是否有实心方块
                if (!level.m_8055_(base.m_7495_()).m_280296_()) {
                    // Only the block under the altar-level base is checked for solidity; the
                    // raised candidates at dy 1 and 2 rely on that same check.
                    continue;
                }

                // 寻找合适的站立位置
                // 优先检查base位置（与祭坛同高），然后是向上2格的范围（上坡）
                // dy=0: 同高, dy=1: 上坡1格, dy=2: 上坡2格
                for (int dy = 0; dy <= 2; dy++) {
                    // For an altar at y=64 and distance 2 east, this tries y=64, 65 and 66 two
                    // blocks east and returns the first with room.
                    BlockPos check = base.m_6630_(dy);
                    if (hasSpawnSpace(level, check)) {
                        return check;
                    }
                }
            }
        }

        // 都没找到就返回原来的位置上方，虽然可能会卡墙
        return above;
    }

    /**
     * 检查指定位置是否具有足够的空间生成 ThunderRex
     */
    private boolean hasSpawnSpace(ServerLevel level, BlockPos pos) {
        // 检查 3x3 范围内 6 格高度的空气空间
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy < 6; dy++) {
                    // Each of the 3x3x6 = 54 cells must be empty; the first non-empty cell ends
                    // the check.
                    if (!level.m_46859_(pos.m_7918_(dx, dy, dz))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 生成地面粒子
     * 以一定间隔在祭坛周围区域的地面上生成粒子
     */
    private void spawnGroundParticles(ServerLevel level, BlockPos centerPos) {
        this.groundParticleTimer++;
        // Fires once every 8 ticks: the counter climbs to 8, then resets.
        if (this.groundParticleTimer < GROUND_PARTICLE_INTERVAL) {
            return;
        }
        this.groundParticleTimer = 0;

        // 随机选择水平偏移位置，范围 [-2, 2]，排除 (0, 0) 偏移
        int xOffset = level.f_46441_.m_188503_(5) - 2;
        // nextInt(5) minus 2 gives each offset in -2..2, a 5x5 area of 25 cells.
        int zOffset = level.f_46441_.m_188503_(5) - 2;
        BlockPos particlePos = centerPos.m_7918_(xOffset, 0, zOffset);

        // The centre cell is skipped with no particle, so about 1 in 25 intervals produces
        // nothing.
        if (particlePos.equals(centerPos)) {
            return;
        }

        // 找到该位置的地面高度（向下寻找第一个非空气方块的上方）
        BlockPos groundPos = getGroundPos(level, particlePos);
        // A null ground means the column is empty down to the world bottom, so no particle is
        // sent.
        if (groundPos != null) {
            // 在地面生成粒子
            level.m_8767_(ParticleTypes.f_123746_,
                    groundPos.m_123341_() + 0.5D, groundPos.m_123342_() + 0.1D, groundPos.m_123343_() + 0.5D,
                    1, 0.0D, 0.05D, 0.0D, 0.01D);
        }
    }

    /**
     * 获取指定水平位置的地面坐标
     * 从祭坛高度向下扫描，找到第一个非空气方块，并返回其上方一格的位置
     */
    private BlockPos getGroundPos(ServerLevel level, BlockPos pos) {
        // Scanning starts at the altar's own height, so ground above that level is never found; a
        // filled block at the start height puts the particle one block above altar level.
        for (int y = pos.m_123342_(); y >= level.m_141937_(); y--) {
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (!level.m_46859_(checkPos)) {
                return checkPos.m_7494_();
            }
        }
        return null;
    }

    /**
     * 生成周围环绕粒子
     * 在祭坛周围以低频生成少量电流与烟尘来模拟环绕效果，半径随激活进度收缩
     */
    private void spawnSurroundingParticles(ServerLevel level, BlockPos centerPos) {
        this.surroundingParticleTimer++;
        if (this.surroundingParticleTimer < SURROUNDING_PARTICLE_INTERVAL) {
            return;
        }
        this.surroundingParticleTimer = 0;

        double centerX = centerPos.m_123341_() + 0.5D;
        double centerY = centerPos.m_123342_() + 1.2D;
        double centerZ = centerPos.m_123343_() + 0.5D;

        // Progress rises from 0 toward 1 as the timer drains; a timer of 40 gives 1 - 40/100 =
        // 0.6.
        float progress = 1.0F - (this.activeTimer / (float) ACTIVATION_DURATION);
        // The radius shrinks linearly from 1.0 to 0.4: progress 0.6 gives 1 - 0.36 = 0.64; the 0.4
        // floor also holds if progress ever exceeds 1.
        double radius = Math.max(0.4D, 1.0D * (1.0D - progress * 0.6D));

        int particleCount = 6;
        for (int i = 0; i < particleCount; i++) {
            // Six points 60 degrees apart, shifted by 0.03 radians per game tick so the ring turns
            // over time.
            double angle = (2.0D * Math.PI * i) / particleCount + level.m_46467_() * 0.03D;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            // The height bobs up to 0.3 above or below the ring's base 1.2 blocks over the altar.
            double y = centerY + Math.sin(angle * 1.5D) * 0.3D;

            // Even indices send one particle type and odd ones the purple current, so the ring
            // alternates three of each.
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.01D);
            } else {
                level.m_8767_(ParticleInit.PURPLE_ELECTRIC_CURRENT_PARTICLE.get(), x, y, z, 1, 0.0D, 0.03D, 0.0D, 0.01D);
            }
        }

        // In the later half of the countdown, a 1 in 4 chance per interval adds one more particle
        // above the ring's centre.
        if (level.f_46441_.m_188503_(4) == 0 && progress > 0.5F) {
            level.m_8767_(ParticleTypes.f_123746_, centerX, centerY + 0.3D, centerZ, 1, 0.05D, 0.05D, 0.05D, 0.01D);
        }
    }

    /**
     * 创建召唤爆发特效
     * 在 ThunderRex 生成时在位置创建一次较多的烟与电流粒子
     */
    private void spawnSummonBurst(ServerLevel level, BlockPos pos) {
        double centerX = pos.m_123341_() + 0.5D;
        // The burst centres one block above the spawn block.
        double centerY = pos.m_123342_() + 1.0D;
        double centerZ = pos.m_123343_() + 0.5D;

        // 40 particles at random angles within 2.5 blocks horizontally and from 0 to 2 blocks up.
        for (int i = 0; i < 40; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius = level.f_46441_.m_188500_() * 2.5D;
            level.m_8767_(ParticleTypes.f_123745_,
                    centerX + Math.cos(angle) * radius,
                    centerY + level.f_46441_.m_188500_() * 2.0D,
                    centerZ + Math.sin(angle) * radius,
                    1, 0.0D, 0.1D, 0.0D, 0.02D);
        }

        // 25 purple current particles spread wider: up to 3 blocks out and 3 blocks up.
        for (int i = 0; i < 25; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius = level.f_46441_.m_188500_() * 3.0D;
            level.m_8767_(ParticleInit.PURPLE_ELECTRIC_CURRENT_PARTICLE.get(),
                    centerX + Math.cos(angle) * radius,
                    centerY + level.f_46441_.m_188500_() * 3.0D,
                    centerZ + Math.sin(angle) * radius,
                    1, 0.0D, 0.1D, 0.0D, 0.05D);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only activeTimer is stored; the particle timers restart from 0 after a reload, and
        // ACTIVE lives in the block state.
        tag.m_128405_("ActiveTimer", this.activeTimer);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key reads as 0, which makes an ACTIVE altar finish on its next tick.
        this.activeTimer = tag.m_128451_("ActiveTimer");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With a transition of 0 ticks, the controller plays the looping idle animation at all
        // times, whether the altar is active or not.
        AnimationController<SoulAltarBlockEntity> controller = new AnimationController<>(this, "idle_controller", 0,
                state -> state.setAndContinue(IDLE_ANIMATION));
        controllers.add(controller);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
