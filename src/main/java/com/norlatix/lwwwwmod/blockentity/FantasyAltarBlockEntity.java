/*
 * Drives a ritual altar block. activate runs only on the server; it sets the ACTIVE block-state
 * flag and a 200-tick countdown. Each server tick while ACTIVE, the countdown drops by one and two
 * particle effects run on their own throttle counters. When the countdown reaches zero, a
 * DreamEaterEntity is spawned in front of the altar and ACTIVE is cleared. isDreamEaterNearby is a
 * separate box query, and the idle animation loops all the time through GeckoLib.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.blocks.FantasyAltarBlock;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;
import com.norlatix.lwwwwmod.init.BlockEntityInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class FantasyAltarBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    // 激活持续时间（游戏刻）
    private int activeTimer = 0;
    private static final int ACTIVATION_DURATION = 200; // 10秒 (20游戏刻/秒)

    // 地面粒子冷却计时器
    private int groundParticleTimer = 0;
    private static final int GROUND_PARTICLE_INTERVAL = 8; // 每8游戏刻生成一次地面粒子

    // 周围粒子计时器
    private int surroundingParticleTimer = 0;
    private static final int SURROUNDING_PARTICLE_INTERVAL = 6; // 周围粒子生成间隔更短

    public FantasyAltarBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityInit.FANTASY_ALTAR_BLOCK_ENTITY.get(), pos, blockState);
    }

    // 激活祭坛
    public void activate() {
        // Calling this while already active resets the countdown to 200, which restarts the wait.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.activeTimer = ACTIVATION_DURATION;
            BlockState state = this.m_58900_();
            // tick decides whether to run from this ACTIVE property, not from activeTimer, so the
            // flag must be set here for the countdown to advance.
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(FantasyAltarBlock.ACTIVE, true), 3);

            // 播放激活音效
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    // 服务器端tick
    public void tick(Level level, BlockPos pos, BlockState state, FantasyAltarBlockEntity blockEntity) {
        if (level.f_46443_) return;

        // Client levels have already returned above, so the level is used as a ServerLevel from
        // here on.
        ServerLevel serverLevel = (ServerLevel) level;

        // 检查是否处于激活状态
        if (!state.m_61143_(FantasyAltarBlock.ACTIVE)) {
            // An inactive altar does no work at all, including its particle counters.
            return;
        }

        // 减少激活计时器
        activeTimer--;

        // 生成地面粒子效果
        spawnGroundParticles(serverLevel, pos);

        // 生成祭坛周围粒子效果
        spawnSurroundingParticles(serverLevel, pos);

        // 检查激活时间是否结束
        if (activeTimer <= 0) {
            // 时间结束，生成佣食梦魇
            spawnDreamEater(serverLevel, pos);

            // 播放召唤音效
            level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0F, 1.0F);

            // 重置为非激活状态
            level.m_7731_(pos, state.m_61124_(FantasyAltarBlock.ACTIVE, false), 3);
            // Without this reset, a countdown that went below zero would stay negative; activate
            // sets the real value again on the next use.
            activeTimer = 0;
        }
    }

    // 生成地面粒子效果
    private void spawnGroundParticles(ServerLevel level, BlockPos centerPos) {
        // 控制粒子生成频率
        groundParticleTimer++;
        // The counter goes 1 to 8 and fires on the eighth call, so the effect runs on every eighth
        // active tick. The counter is kept between activations, so the first burst may come early.
        if (groundParticleTimer < GROUND_PARTICLE_INTERVAL) {
            return;
        }
        groundParticleTimer = 0;

        // 计算粒子生成位置 (祭坛周围的地面)
        int xOffset = level.f_46441_.m_188503_(5) - 2;
        // Each offset lies in -2..2, which picks one column of a 5x5 square around the altar.
        int zOffset = level.f_46441_.m_188503_(5) - 2;

        // 不在祭坛正下方生成粒子
        BlockPos particlePos = centerPos.m_7918_(xOffset, 0, zOffset);
        // The centre column is 1 of the 25 outcomes; those calls produce nothing until the next
        // interval.
        if (particlePos.equals(centerPos)) {
            return;
        }

        // 检查下方方块
        BlockPos groundPos = getGroundPos(level, particlePos);
        // This is null when the whole column below is air down to the world minimum.
        if (groundPos != null) {
            // 计算精确的粒子位置
            double groundX = groundPos.m_123341_() + 0.5D;
            // The Y value sits 0.1 above the found position so the particles start just over the
            // surface.
            double groundY = groundPos.m_123342_() + 0.1D;
            double groundZ = groundPos.m_123343_() + 0.5D;

            // 获取下方方块的状态用于特效
            BlockState groundState = level.m_8055_(groundPos.m_7495_());

            // 生成方块粒子效果（方块断裂效果）
            for (int i = 0; i < 8; i++) {
                double velocityX = (level.f_46441_.m_188500_() - 0.5D) * 0.8D;
                double velocityZ = (level.f_46441_.m_188500_() - 0.5D) * 0.8D;
                double velocityY = level.f_46441_.m_188500_() * 0.3D;

                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, groundState),
                    groundX, groundY, groundZ,
                    0,
                    velocityX, velocityY, velocityZ,
                    1.0D
                );
            }
        }
    }

    // 获取地面位置
    private BlockPos getGroundPos(ServerLevel level, BlockPos pos) {
        // 从当前位置向下查找地面
        for (int y = pos.m_123342_(); y >= level.m_141937_(); --y) {
            // The scan starts at the particle position's own height, so a solid block there
            // returns the position just above it.
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());

            // 如果当前位置不是空气，说明找到了地面
            if (!level.m_46859_(checkPos)) {
                // 返回地面上方的位置
                return checkPos.m_7494_();
            }
        }
        // Returning null tells the caller to skip the burst.
        return null;
    }

    // 生成祭坛周围粒子效果
    private void spawnSurroundingParticles(ServerLevel level, BlockPos centerPos) {
        // 控制粒子生成频率
        surroundingParticleTimer++;
        // This fires on every sixth active tick, on a counter separate from the ground effect.
        if (surroundingParticleTimer < SURROUNDING_PARTICLE_INTERVAL) {
            return;
        }
        surroundingParticleTimer = 0;

        // 计算粒子生成位置 (祭坛周围)
        double centerX = centerPos.m_123341_() + 0.5D;
        double centerY = centerPos.m_123342_() + 1.2D; // 提升到祭坛上方
        double centerZ = centerPos.m_123343_() + 0.5D;

        // 基于激活进度的增强效果
        float progress = 1.0f - ((float)activeTimer / ACTIVATION_DURATION);
        // The ring tightens as the countdown runs. At timer 200 the progress is 0 and the radius
        // is 1.0; at timer 100 it is 0.5 and 0.7; at timer 0 it is 1 and 0.4.
        double radius = Math.max(0.4D, 1.0D * (1.0D - (progress * 0.6D))); // 收拢效果更明显

        // 生成绕圈粒子
        int particleCount = 6;
        for (int i = 0; i < particleCount; i++) {
            // The six points sit 60 degrees apart, and the whole ring turns by 0.03 radians per
            // unit of m_46467_.
            double angle = (i * 2 * Math.PI / particleCount) + (level.m_46467_() * 0.03D);
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            // This bobs each point up to 0.3 above or below centerY.
            double y = centerY + Math.sin(angle * 1.5D) * 0.3D; // 添加一些垂直波动

            // 交替使用两种粒子
            if (i % 2 == 0) {
                // Even indices (0, 2 and 4) use this type; odd indices use the other, with a small
                // upward spread.
                level.m_8767_(
                    ParticleTypes.f_123746_,
                    x, y, z,
                    1, 0, 0, 0, 0.01D
                );
            } else {
                level.m_8767_(
                    ParticleTypes.f_123765_,
                    x, y, z,
                    1, 0, 0.03D, 0, 0.01D
                );
            }
        }

        // 偶尔添加中央粒子效果
        if (level.f_46441_.m_188503_(4) == 0 && progress > 0.5f) {
            // This needs a 1-in-4 roll and progress above 0.5, so the centre puff appears only
            // once activeTimer drops below 100.
            level.m_8767_(
                ParticleTypes.f_123745_,
                centerX, centerY + 0.3D, centerZ,
                1, 0.05D, 0.05D, 0.05D, 0.01D
            );
        }
    }

    // 生成佣食梦魇
    private void spawnDreamEater(ServerLevel level, BlockPos altarPos) {
        BlockState state = this.m_58900_();
        // The spawn direction comes from the altar's FACING property, passed through m_122424_.
        Direction facing = state.m_61143_(FantasyAltarBlock.FACING);

        // 计算在祭坛前方刷怪的位置
        BlockPos spawnPos = altarPos.m_5484_(facing.m_122424_(), 3);

        // 检查刷怪位置是否安全
        if (!level.m_8055_(spawnPos).m_60795_()) {
            // 尝试上方或下方
            if (level.m_8055_(spawnPos.m_7494_()).m_60795_()) {
                // The three-blocks-out spot is tried first, then the spot above it, then the one
                // below it.
                spawnPos = spawnPos.m_7494_();
            } else if (level.m_8055_(spawnPos.m_7495_()).m_60795_()) {
                spawnPos = spawnPos.m_7495_();
            } else {
                // 如果前方位置不安全，尝试更近或更远的位置
                spawnPos = altarPos.m_5484_(facing.m_122424_(), 2);
                // When all three are taken, distance 2 is tried, and distance 4 is the last
                // fallback.
                if (!level.m_8055_(spawnPos).m_60795_()) {
                    spawnPos = altarPos.m_5484_(facing.m_122424_(), 4);
                }
            }
        }

        // 生成佣食梦魇
        DreamEaterEntity dreamEater = EntityRegister.DREAM_EATER.get().m_20615_(level);
        // If creation returns null, nothing spawns and the sound and burst are skipped too.
        if (dreamEater != null) {
            // The entity is centred on the block in X and Z, with its feet at the block's base
            // height.
            dreamEater.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            level.m_7967_(dreamEater);

            // 播放特效
            level.m_5594_(null, spawnPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 0.8F);

            // 添加一次性粒子爆发效果
            for (int i = 0; i < 20; i++) {
                // The 20 points spread up to 1 block either side horizontally and 1 to 3 blocks
                // above the spawn block's base.
                double offsetX = (level.f_46441_.m_188500_() - 0.5D) * 2.0D;
                double offsetY = level.f_46441_.m_188500_() * 2.0D;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5D) * 2.0D;

                level.m_8767_(
                    ParticleTypes.f_123746_,
                    spawnPos.m_123341_() + 0.5D + offsetX,
                    spawnPos.m_123342_() + 1 + offsetY,
                    spawnPos.m_123343_() + 0.5D + offsetZ,
                    1, 0, 0, 0, 0.0D
                );
            }
        }
    }

    // 判断附近是否有佣食梦魇
    public boolean isDreamEaterNearby(Level level, BlockPos pos, double range) {
        // A null level counts as "no entity nearby".
        if (level == null) return false;

        // The box grows by range on every side of the one block; for example, range 8 gives a box
        // 17 blocks wide in each axis.
        AABB areaToCheck = new AABB(pos).m_82400_(range);
        List<DreamEaterEntity> dreamEaters = level.m_45976_(DreamEaterEntity.class, areaToCheck);

        return !dreamEaters.isEmpty();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 starts the looping idle clip without blending.
        AnimationController<FantasyAltarBlockEntity> controller = new AnimationController<>(
                this, "idle_controller", 0,
                state -> state.setAndContinue(IDLE_ANIMATION)
        );

        controllers.add(controller);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
