/*
 * Turns the block into a timed summoning altar. Right-clicking it with the NEON_DIAMOND item
 * stores ACTIVATED and a progress of 1 in the block state, unless a QueenEntity or
 * QueenPhase2Entity is within 50 blocks. The server then re-runs this block every tick, and each
 * run raises SUMMON_PROGRESS by one. SUMMON_PHASE moves to 1 at once and to 2 at progress 40, and
 * each tick emits particles, lightning bolts and shake packets to nearby players. At 100 the block
 * spawns a QueenEntity above itself and writes all three properties back to idle. All summon state
 * lives in the block state, so the client-side particle method reads the same phase and progress
 * the server writes.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.network.ScreenShakePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class NeonBaseBlock extends Block {
    public static final BooleanProperty ACTIVATED = BooleanProperty.m_61465_("activated");
    /**
     * The upper bound must cover TOTAL_SUMMON_TIME. The tick writes progress up to exactly 100,
     * and a block state cannot hold a value outside the declared range.
     */
    public static final IntegerProperty SUMMON_PROGRESS = IntegerProperty.m_61631_("summon_progress", 0, 100);
    public static final IntegerProperty SUMMON_PHASE = IntegerProperty.m_61631_("summon_phase", 0, 2); // 0=未开始,1=准备阶段,2=唤醒阶段

    /**
     * PREPARE_TIME and SUMMON_TIME add up to TOTAL_SUMMON_TIME. The wake phase measures its own
     * progress as total minus 40 and divides it by 60, so that ratio reaches 1.0 only while this
     * sum holds.
     */
    private static final int PREPARE_TIME = 40; // 准备阶段2秒(40 tick)
    private static final int SUMMON_TIME = 60; // 唤醒阶段3秒(60 tick)
    private static final int TOTAL_SUMMON_TIME = 100; // 总共5秒
    /**
     * Shared by the queen check and the preparation shake. Both build an axis-aligned cube of ±50
     * around the block's corner, not a sphere.
     */
    private static final int CHECK_RADIUS = 50; // 检测半径50格
    private static final int EARTHQUAKE_RADIUS = 50; // 地震范围50格
    /**
     * Radius of the ground ring for both the server particles and the client particles in the
     * preparation phase.
     */
    private static final int GROUND_PARTICLE_RADIUS = 8; // 地面紫色粒子范围

    public NeonBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is idle (not activated, progress 0, phase 0), which the tick treats as
        // nothing to do.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(ACTIVATED, false)
                .m_61124_(SUMMON_PROGRESS, 0)
                .m_61124_(SUMMON_PHASE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the m_61124_ calls throughout the class
        // would fail for an unknown property.
        builder.m_61104_(ACTIVATED, SUMMON_PROGRESS, SUMMON_PHASE);
    }

    /**
     * When the block is placed, the server side (f_46443_ false) asks for m_213897_ to run one
     * tick later. That method re-arms itself, so the block keeps ticking for as long as it exists,
     * whether or not a summon is running.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!level.f_46443_) {
            level.m_186460_(pos, this, 1);
        }
    }

    /**
     * Work happens only while the block is activated with progress above 0. The re-arm at the end
     * is unconditional, because dropping it would end the loop and a later activation would never
     * advance.
     */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(ACTIVATED) && state.m_61143_(SUMMON_PROGRESS) > 0) {
            handleSummoning(state, level, pos, random);
        }

        level.m_186460_(pos, this, 1);
    }

    /**
     * Advances the summon by one step per call. From activation (progress 1, phase 0), the first
     * call sets phase 1 and progress 2. Reaching 40 switches to phase 2 within that call, and
     * reaching 100 summons and resets. Phase-1 effects therefore see progress 2 to 39, and phase-2
     * effects see wake progress 0 to 60.
     */
    private void handleSummoning(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int progress = state.m_61143_(SUMMON_PROGRESS);
        int phase = state.m_61143_(SUMMON_PHASE);

        // 进入准备阶段
        if (phase == 0 && progress >= 1) {
            // Phase 0 lasts a single tick. The local phase is updated too, so the preparation
            // effects below already run in this call.
            state = state.m_61124_(SUMMON_PHASE, 1);
            level.m_7731_(pos, state, 3);
            phase = 1;

            // 播放准备阶段音效
            level.m_5594_(null, pos, SoundEvents.f_12326_,
                    SoundSource.BLOCKS, 1.0F, 0.8F);
        }

        // Keeps progress from being written past the property's bound. The reset further down
        // means a stored value of 100 does not survive to the next tick.
        if (progress < TOTAL_SUMMON_TIME) {
            int newProgress = progress + 1;
            state = state.m_61124_(SUMMON_PROGRESS, newProgress);
            // Flag 3 also pushes the new state to clients, which is how m_214162_ learns the
            // current phase and progress.
            level.m_7731_(pos, state, 3);

            // 阶段切换
            if (phase == 1 && newProgress >= PREPARE_TIME) {
                // 切换到唤醒阶段
                state = state.m_61124_(SUMMON_PHASE, 2);
                // The switch happens before the effect branch below, so the tick that reaches 40
                // already plays wake effects with wake progress 0. That tick also sends the strong
                // quake and then the weaker update; both share the same game-time gate, so they go
                // out together or not at all.
                level.m_7731_(pos, state, 3);
                phase = 2;
                // 播放唤醒阶段音效
                level.m_5594_(null, pos, SoundEvents.f_12090_,
                        SoundSource.BLOCKS, 0.8F, 0.9F);

                // 发送地震效果给附近的玩家
                sendEarthquakeToNearbyPlayers(level, pos, true);
            }

            // 生成粒子效果
            if (phase == 1) {
                // 准备阶段粒子
                spawnPrepareGroundParticles(level, pos, newProgress, random);
                // The shake is throttled by world game time, not by progress, so which progress
                // values produce a packet depends on when the summon started.
                sendScreenShakeToNearbyPlayers(level, pos, newProgress);
            } else if (phase == 2) {
                // 唤醒阶段粒子
                spawnSummonLightning(level, pos, newProgress - PREPARE_TIME, random);
                // Both methods get progress relative to the start of the wake phase, so 0 to 60.
                spawnSummonParticles(level, pos, newProgress - PREPARE_TIME, random);

                // 更新地震同步
                sendEarthquakeToNearbyPlayers(level, pos, false);
            }

            // 检查是否完成
            if (newProgress >= TOTAL_SUMMON_TIME) {
                // Spawns first, then resets all three properties from the local state, so the
                // block returns to idle whether or not a queen appeared. If summonQueen already
                // reset the block, this write repeats the same idle values.
                summonQueen(level, pos);
                level.m_7731_(pos, state.m_61124_(ACTIVATED, false)
                        .m_61124_(SUMMON_PROGRESS, 0)
                        .m_61124_(SUMMON_PHASE, 0), 3);
            }
        }
    }

    /**
     * Runs on both sides. It reacts only to an idle block and to the NEON_DIAMOND item, compared
     * by identity. Any other item, or a summon already in progress, returns PASS.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack itemInHand = player.m_21120_(hand);

        if (!state.m_61143_(ACTIVATED) && itemInHand.m_41720_() == ItemInit.NEON_DIAMOND.get()) {
            // 先检查是否有女王存在
            if (hasQueenNearby(level, pos)) {
                // 有女王时的拒绝处理
                if (level.f_46443_) {
                    // The denial runs on each side against that side's own entity list. The client
                    // plays the sound for this player and draws particles locally, while the
                    // server plays it with no source player and sends its own particle version.
                    // The item is kept in either case.
                    level.m_5594_(player, pos, SoundEvents.f_12031_,
                            SoundSource.BLOCKS, 1.0F, 1.0F);
                    spawnDenialParticlesClient(level, pos);
                } else {
                    level.m_5594_(null, pos, SoundEvents.f_12031_,
                            SoundSource.BLOCKS, 1.0F, 1.0F);
                    spawnDenialParticlesServer((ServerLevel) level, pos);
                }
                return InteractionResult.FAIL;
            }

            if (!level.f_46443_) {
                // The item is used up only on the server, and only when the player's f_35937_
                // ability flag is not set; the client never shrinks the stack.
                if (!player.m_150110_().f_35937_) {
                    itemInHand.m_41774_(1);
                }

                // Progress starts at 1 because the tick ignores progress 0. Writing 0 here would
                // leave the block activated but never advancing.
                level.m_7731_(pos, state.m_61124_(ACTIVATED, true)
                        .m_61124_(SUMMON_PROGRESS, 1)
                        .m_61124_(SUMMON_PHASE, 0), 3);

                level.m_5594_(null, pos, SoundEvents.f_12376_,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
            } else {
                // Client feedback for the clicking player; the server call above plays the same
                // sound with no source player.
                level.m_5594_(player, pos, SoundEvents.f_12376_,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                spawnActivationParticles(level, pos);
            }

            // Passes the side flag, so the result differs between the client and server runs of
            // the same click.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    /**
     * True if at least one entity of either queen type lies in the box; the second query runs only
     * when the first finds none. Because the box is anchored on the block's integer corner, it
     * extends 50 blocks past the block on the low side and 49 on the high side.
     */
    private boolean hasQueenNearby(Level level, BlockPos pos) {
        AABB checkArea = new AABB(
                pos.m_123341_() - CHECK_RADIUS,
                pos.m_123342_() - CHECK_RADIUS,
                pos.m_123343_() - CHECK_RADIUS,
                pos.m_123341_() + CHECK_RADIUS,
                pos.m_123342_() + CHECK_RADIUS,
                pos.m_123343_() + CHECK_RADIUS
        );

        List<QueenEntity> queenEntities = level.m_45976_(QueenEntity.class, checkArea);
        if (!queenEntities.isEmpty()) {
            return true;
        }

        List<QueenPhase2Entity> queenPhase2Entities = level.m_45976_(QueenPhase2Entity.class, checkArea);
        return !queenPhase2Entities.isEmpty();
    }

    /**
     * 准备阶段：地面出现紫色粒子
     */
    private void spawnPrepareGroundParticles(ServerLevel level, BlockPos centerPos, int progress, RandomSource random) {
        // Called with progress 2 to 39, so the ratio runs from 0.05 to 0.975. At progress 20 the
        // ratio is 0.5, which gives 5 + 5 = 10 ground particles, each with a 25% chance of an
        // extra puff.
        float progressRatio = progress / (float) PREPARE_TIME;

        // 地面紫色粒子，随着进度逐渐增多
        int particleCount = 5 + (int)(progressRatio * 10);

        for (int i = 0; i < particleCount; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // The radius is drawn uniformly, so points cluster toward the center rather than
            // spreading evenly over the disc of radius 8.
            double radius = random.m_188500_() * GROUND_PARTICLE_RADIUS;
            double x = centerPos.m_123341_() + 0.5 + Math.cos(angle) * radius;
            double z = centerPos.m_123343_() + 0.5 + Math.sin(angle) * radius;

            // 寻找地面高度
            BlockPos groundPos = new BlockPos((int)Math.floor(x), centerPos.m_123342_(), (int)Math.floor(z));
            // Ground height is looked up per particle column, so these particles follow terrain
            // within the scan window of findGroundLevel.
            int groundY = findGroundLevel(level, groundPos);

            if (groundY > centerPos.m_123342_() - 10) {
                // 地面上的紫色粒子
                level.m_8767_(ParticleTypes.f_123796_, x, groundY + 0.1, z,
                        1, 0, 0.05, 0, 0.05);

                // 偶尔的烟雾
                if (random.m_188501_() < progressRatio * 0.5f) {
                    level.m_8767_(ParticleTypes.f_123762_, x, groundY + 0.2, z,
                            1, (random.m_188500_() - 0.5) * 0.1, 0.1,
                            (random.m_188500_() - 0.5) * 0.1, 0.02);
                }
            }
        }

        // 在方块周围形成紫色能量球体
        if (progressRatio > 0.7f) {
            // The inward sphere appears only above ratio 0.7, that is progress 29 to 39. Its start
            // radius is 3 × (1 − ratio), for example 0.3 blocks at progress 36. Each particle goes
            // out with count 0 and dx, dy, dz set to 8% of its offset back toward the point two
            // blocks above the base.
            double centerX = centerPos.m_123341_() + 0.5;
            double centerY = centerPos.m_123342_() + 2;
            double centerZ = centerPos.m_123343_() + 0.5;

            for (int i = 0; i < 3; i++) {
                double angle = random.m_188500_() * Math.PI * 2;
                double radius = 3 * (1 - progressRatio);

                double startX = centerX + Math.cos(angle) * radius;
                double startZ = centerZ + Math.sin(angle) * radius;
                double startY = centerY + (random.m_188500_() - 0.5) * 2;

                // 向方块中心的移动轨迹
                double dx = (centerX - startX) * 0.08;
                double dy = (centerY - startY) * 0.08;
                double dz = (centerZ - startZ) * 0.08;

                level.m_8767_(ParticleInit.PURPLE_FIELD_PARTICLE.get(), startX, startY, startZ,
                        0, dx, dy, dz, 1.0);
            }
        }
    }

    /**
     * 唤醒阶段：在基座周围生成仅视觉效果的闪电
     */
    private void spawnSummonLightning(ServerLevel level, BlockPos centerPos, int progress, RandomSource random) {
        // Called with wake progress 0 to 60. The chance of the first bolt per tick is ratio × 0.3,
        // so 15% at wake progress 30 and 30% at the end. Its column lies up to 10 blocks away,
        // picked with a uniform radius.
        float progressRatio = progress / (float) SUMMON_TIME;

        // 根据进度决定闪电概率
        if (random.m_188501_() < progressRatio * 0.3f) {
            // 计算闪电位置（在基座周围随机位置）
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 10.0;
            double x = centerPos.m_123341_() + 0.5 + Math.cos(angle) * radius;
            double z = centerPos.m_123343_() + 0.5 + Math.sin(angle) * radius;

            // 在中心Y上下30格范围内寻找可放置位置
            BlockPos lightningPos = findTopSolidBlock(level,
                    new BlockPos((int)Math.floor(x), centerPos.m_123342_(), (int)Math.floor(z)),
                    centerPos.m_123342_()); // 传入中心Y坐标用于参考

            // No bolt and no sound when no height in the column qualifies within ±30 blocks of the
            // base.
            if (lightningPos != null) {
                // 生成闪电实体
                LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
                // The bolt stands one block above the found block, centered on its top face.
                lightning.m_6034_(lightningPos.m_123341_() + 0.5, lightningPos.m_123342_() + 1.0, lightningPos.m_123343_() + 0.5);
                lightning.m_20874_(true);
                level.m_7967_(lightning);

                // 播放闪电声音
                level.m_5594_(null, centerPos, SoundEvents.f_12090_,
                        SoundSource.BLOCKS, 0.5F, 1.0F);
            }
        }

        // 在唤醒阶段后期增加闪电频率
        if (progressRatio > 0.75f && random.m_188501_() < 0.2f) {
            // 在方块上方直接生成闪电
            BlockPos lightningPos = findTopSolidBlock(level,
                    new BlockPos(centerPos.m_123341_(), centerPos.m_123342_(), centerPos.m_123343_()),
                    centerPos.m_123342_());

            // This late bolt (wake progress above 45, 20% per tick) searches the base's own column
            // and plays no sound of its own. Because the search starts at the base's height, it
            // returns the base block itself whenever that block passes isValidLightningBlock.
            if (lightningPos != null) {
                LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
                lightning.m_6034_(lightningPos.m_123341_() + 0.5, lightningPos.m_123342_() + 1.0, lightningPos.m_123343_() + 0.5);
                lightning.m_20874_(true);
                level.m_7967_(lightning);
            }
        }
    }

    /**
     * 寻找可放置闪电的顶部方块
     * @param level 世界
     * @param startPos 起始位置
     * @param centerY 中心Y坐标（召唤台的Y坐标）
     */
    private BlockPos findTopSolidBlock(ServerLevel level, BlockPos startPos, int centerY) {
        // Only the x and z of startPos are used; the vertical search is centered on centerY. The
        // order matters: first the center height, then upward, then downward, so a qualifying
        // surface above the base wins over ground below it. Example: with the base at y 64 and
        // ground topped at y 63, if nothing above y 63 passes, the downward scan returns 63 and
        // the bolt goes to y 64.
        int searchRange = 30; // 从中心Y向上下各搜索30格

        // 首先尝试中心高度
        if (isValidLightningBlock(level, new BlockPos(startPos.m_123341_(), centerY, startPos.m_123343_()))) {
            return new BlockPos(startPos.m_123341_(), centerY, startPos.m_123343_());
        }

        // 向上寻找可放置位置
        for (int yOffset = 1; yOffset <= searchRange; yOffset++) {
            BlockPos checkPos = new BlockPos(startPos.m_123341_(), centerY + yOffset, startPos.m_123343_());
            // Stops at the m_151558_ bound, so no height past the top of the level is queried.
            if (checkPos.m_123342_() >= level.m_151558_()) {
                break;
            }

            if (isValidLightningBlock(level, checkPos)) {
                return checkPos;
            }
        }

        // 如果向上没找到，向下寻找
        for (int yOffset = 1; yOffset <= searchRange; yOffset++) {
            BlockPos checkPos = new BlockPos(startPos.m_123341_(), centerY - yOffset, startPos.m_123343_());
            // The lower bound from m_141937_ is itself excluded, because the test is <=.
            if (checkPos.m_123342_() <= level.m_141937_()) {
                break;
            }

            if (isValidLightningBlock(level, checkPos)) {
                return checkPos;
            }
        }

        // Null means nothing qualified within ±30 blocks; every caller checks for it before
        // spawning a bolt.
        return null;
    }


    /**
     * 寻找可放置闪电的顶部方块（以起始位置为基准）
     */
    private BlockPos findTopSolidBlock(ServerLevel level, BlockPos startPos) {
        int searchUp = 20; // 向上搜索20格
        int searchDown = 30; // 向下搜索30格
        int worldHeight = level.m_141928_();

        // 首先向上搜索（寻找地面）
        for (int yOffset = 0; yOffset <= searchUp; yOffset++) {
            BlockPos checkPos = startPos.m_6630_(yOffset);
            if (checkPos.m_123342_() >= worldHeight) {
                break;
            }

            if (isValidLightningBlock(level, checkPos)) {
                return checkPos;
            }
        }

        // 如果向上没找到，向下搜索（寻找地下洞穴等）
        for (int yOffset = 1; yOffset <= searchDown; yOffset++) {
            BlockPos checkPos = startPos.m_6625_(yOffset);
            if (checkPos.m_123342_() <= level.m_141937_()) {
                break;
            }

            if (isValidLightningBlock(level, checkPos)) {
                return checkPos;
            }
        }

        return null;
    }

    /**
     * 检查是否是有效的闪电放置位置
     */
    private boolean isValidLightningBlock(ServerLevel level, BlockPos pos) {
        // A position qualifies when the block passes m_60838_ and the block above passes m_60795_,
        // passes m_278721_, or fails m_60838_. This rejects blocks buried under another block that
        // passes m_60838_.
        BlockPos abovePos = pos.m_7494_();

        BlockState currentState = level.m_8055_(pos);
        BlockState aboveState = level.m_8055_(abovePos);

        // 条件1：当前位置是固体完整方块
        boolean isSolidFull = currentState.m_60838_(level, pos);

        // 条件2：上方是空气、可替换方块或非完整方块
        boolean isAboveValid = aboveState.m_60795_() ||
                aboveState.m_278721_() ||
                !aboveState.m_60838_(level, abovePos);

        return isSolidFull && isAboveValid;
    }

    /**
     * 唤醒阶段：向中心汇聚的紫色粒子效果
     */
    private void spawnSummonParticles(ServerLevel level, BlockPos pos, int progress, RandomSource random) {
        // Called with wake progress 0 to 60. The count is 10 + ratio × 20, so 10 at the start, 20
        // at wake progress 30 and 30 on the final tick. The ring's outer radius shrinks from 2
        // blocks to 1 as the ratio rises.
        float progressRatio = progress / (float) SUMMON_TIME;
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 2;
        double centerZ = pos.m_123343_() + 0.5;

        // 生成紫色粒子围绕基座
        int particleCount = 10 + (int)(progressRatio * 20);
        for (int i = 0; i < particleCount; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 2 * (1 - progressRatio * 0.5);
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            double y = centerY + (random.m_188500_() - 0.5) * 3;

            // 从四周向中心汇聚的轨迹
            double dx = (centerX - x) * 0.1;
            double dy = (centerY - y) * 0.1;
            double dz = (centerZ - z) * 0.1;

            // 添加一些随机偏移
            dx += (random.m_188500_() - 0.5) * 0.05;
            dy += (random.m_188500_() - 0.5) * 0.05;
            dz += (random.m_188500_() - 0.5) * 0.05;

            level.m_8767_(ParticleInit.PURPLE_FIELD_PARTICLE.get(), x, y, z,
                    0, dx, dy, dz, 1.0);
        }

        // 最后阶段在中心位置生成额外粒子
        if (progressRatio > 0.8f) {
            // The extra burst starts above ratio 0.8, that is wake progress 49 onward. It sends
            // five particles per tick at the center with count 1, so their randomness comes from
            // the spread arguments.
            for (int i = 0; i < 5; i++) {
                level.m_8767_(ParticleTypes.f_123799_, centerX, centerY, centerZ,
                        1, (random.m_188500_() - 0.5) * 0.5,
                        random.m_188500_() * 0.3,
                        (random.m_188500_() - 0.5) * 0.5, 0.1);
            }
        }
    }

    /**
     * 向附近玩家发送屏幕震动（准备阶段）
     */
    private void sendScreenShakeToNearbyPlayers(ServerLevel level, BlockPos pos, int progress) {
        // 限制发送频率，避免数据包过多
        if (level.m_46467_() % 5 != 0) return; // 每5 tick发送一次

        // Same cube as the queen check. Players near its corners can be more than 50 blocks away;
        // there distanceFactor clamps to 0 and a zero-intensity packet is still sent.
        AABB checkArea = new AABB(
                pos.m_123341_() - CHECK_RADIUS,
                pos.m_123342_() - CHECK_RADIUS,
                pos.m_123343_() - CHECK_RADIUS,
                pos.m_123341_() + CHECK_RADIUS,
                pos.m_123342_() + CHECK_RADIUS,
                pos.m_123343_() + CHECK_RADIUS
        );

        List<ServerPlayer> players = level.m_45976_(ServerPlayer.class, checkArea);

        float progressRatio = progress / (float) PREPARE_TIME;

        for (ServerPlayer player : players) {
            // 计算玩家与方块的距离，越近强度越大
            double distance = player.m_20182_().m_82554_(
                    new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
            );

            // Intensity falls linearly with distance and rises with preparation progress. Example:
            // a player 25 blocks away at progress 20 gets 0.2 × 0.5 × 0.5 = 0.05.
            float distanceFactor = Math.max(0, 1 - (float)(distance / CHECK_RADIUS));
            float intensity = 0.2f * distanceFactor * progressRatio; // 准备阶段轻微震动
            int duration = 10;
            float frequency = 0.3f;

            // 发送普通屏幕震动包（非地震）
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ScreenShakePacket(intensity, duration, frequency, false)
            );
        }
    }

    /**
     * 向附近玩家发送地震效果（唤醒阶段）
     */
    private void sendEarthquakeToNearbyPlayers(ServerLevel level, BlockPos pos, boolean strongStart) {
        // 限制发送频率
        if (level.m_46467_() % 3 != 0) return; // 每3 tick发送一次

        // Built like the shake box but from EARTHQUAKE_RADIUS; with both radii at 50 the two areas
        // match. Over the 60 wake ticks the 3-tick gate yields about 20 packets per player.
        AABB checkArea = new AABB(
                pos.m_123341_() - EARTHQUAKE_RADIUS,
                pos.m_123342_() - EARTHQUAKE_RADIUS,
                pos.m_123343_() - EARTHQUAKE_RADIUS,
                pos.m_123341_() + EARTHQUAKE_RADIUS,
                pos.m_123342_() + EARTHQUAKE_RADIUS,
                pos.m_123343_() + EARTHQUAKE_RADIUS
        );

        List<ServerPlayer> players = level.m_45976_(ServerPlayer.class, checkArea);

        for (ServerPlayer player : players) {
            // 计算玩家与方块的距离，影响震动强度
            double distance = player.m_20182_().m_82554_(
                    new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
            );

            // Example: a player 10 blocks away gets factor 0.8, so intensity 0.8 for the strong
            // start and 0.48 for the per-tick updates. The true flag sets these packets apart from
            // the preparation shake.
            float distanceFactor = Math.max(0, 1 - (float)(distance / EARTHQUAKE_RADIUS));

            // 地震开始强度较大，后续较弱
            float intensity = (strongStart ? 1.0f : 0.6f) * distanceFactor;
            int duration = 15;
            float frequency = 0.15f;

            // 发送地震包
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ScreenShakePacket(intensity, duration, frequency, true)
            );
        }
    }

    /**
     * 寻找地面高度
     */
    private int findGroundLevel(ServerLevel level, BlockPos pos) {
        // 从Y高度向下查找地面
        for (int y = pos.m_123342_() + 10; y > pos.m_123342_() - 10; y--) {
            // The loop visits 20 heights, from 10 above pos down to 9 below. It returns one above
            // the first block that m_46859_ rejects and whose state passes m_280296_. Example:
            // with the base at y 64 and the first such block at y 62, the result is 63.
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (!level.m_46859_(checkPos) && level.m_8055_(checkPos).m_280296_()) {
                return y + 1; // 返回地面上一格
            }
        }
        // The fallback is the base's own height, so particles in a column with no match appear
        // level with the base.
        return pos.m_123342_(); // 如果找不到地面，返回基座高度
    }

    /**
     * Client-only effect of a successful activation: 30 particles on a disc of radius 1 on top of
     * the block, each with an upward speed between 0.1 and 0.3.
     */
    private void spawnActivationParticles(Level level, BlockPos pos) {
        RandomSource random = level.f_46441_;
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 1.0;
        double centerZ = pos.m_123343_() + 0.5;

        for (int i = 0; i < 30; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 1.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            level.m_7106_(ParticleTypes.f_123771_,
                    centerX + offsetX, centerY, centerZ + offsetZ,
                    0, 0.1 + random.m_188500_() * 0.2, 0);
        }
    }

    /**
     * Server denial effect. It sends 20 particles on a disc of radius 1, up to 1.5 blocks above
     * the top face, with small random drift, then 5 more in a 1.5-wide box with slow upward
     * motion. All use count 0, so the speed values act as motion.
     */
    private void spawnDenialParticlesServer(ServerLevel level, BlockPos pos) {
        RandomSource random = level.f_46441_;
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 1.0;
        double centerZ = pos.m_123343_() + 0.5;

        for (int i = 0; i < 20; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 1.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = random.m_188500_() * 1.5;

            double speedX = (random.m_188500_() - 0.5) * 0.1;
            double speedY = random.m_188500_() * 0.05;
            double speedZ = (random.m_188500_() - 0.5) * 0.1;

            level.m_8767_(ParticleTypes.f_123762_,
                    centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                    0, speedX, speedY, speedZ, 1.0);
        }

        for (int i = 0; i < 5; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 1.5;
            double offsetY = random.m_188500_() * 1.0;
            double offsetZ = (random.m_188500_() - 0.5) * 1.5;

            level.m_8767_(ParticleTypes.f_123755_,
                    centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                    0, 0, 0.02, 0, 1.0);
        }
    }

    /**
     * Client counterpart with the same shapes and counts, passing speeds straight to m_7106_. Both
     * denial methods must change together for the two sides to look alike.
     */
    private void spawnDenialParticlesClient(Level level, BlockPos pos) {
        RandomSource random = level.f_46441_;
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 1.0;
        double centerZ = pos.m_123343_() + 0.5;

        for (int i = 0; i < 20; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 1.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = random.m_188500_() * 1.5;

            double speedX = (random.m_188500_() - 0.5) * 0.1;
            double speedY = random.m_188500_() * 0.05;
            double speedZ = (random.m_188500_() - 0.5) * 0.1;

            level.m_7106_(ParticleTypes.f_123762_,
                    centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                    speedX, speedY, speedZ);
        }

        for (int i = 0; i < 5; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 1.5;
            double offsetY = random.m_188500_() * 1.0;
            double offsetZ = (random.m_188500_() - 0.5) * 1.5;

            level.m_7106_(ParticleTypes.f_123755_,
                    centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                    0, 0.02, 0);
        }
    }

    /**
     * Runs with whatever state the client has received. During a summon it draws the effect set
     * for SUMMON_PHASE and returns, so the ambient particle below never mixes in; phase 0 draws
     * nothing.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(ACTIVATED) && state.m_61143_(SUMMON_PROGRESS) > 0) {
            int phase = state.m_61143_(SUMMON_PHASE);
            int progress = state.m_61143_(SUMMON_PROGRESS);

            if (phase == 1) {
                // 准备阶段粒子
                spawnClientPrepareParticles(level, pos, progress, random);
            } else if (phase == 2) {
                // 唤醒阶段粒子
                spawnClientSummonParticles(level, pos, progress - PREPARE_TIME, random);
            }
            return;
        }

        if (state.m_61143_(ACTIVATED) && random.m_188503_(5) == 0) {
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + 1.1;
            double z = pos.m_123343_() + random.m_188500_();

            level.m_7106_(ParticleTypes.f_123786_, x, y, z, 0, -0.05, 0);
        }
    }

    private void spawnClientPrepareParticles(Level level, BlockPos pos, int progress, RandomSource random) {
        // Here progress is the raw stored value. The smoke appears on a third of calls at the
        // base's height plus 0.1, with no terrain lookup, unlike the server version.
        float progressRatio = progress / (float) PREPARE_TIME;

        // 地面粒子
        if (random.m_188503_(3) == 0) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * GROUND_PARTICLE_RADIUS;
            double x = pos.m_123341_() + 0.5 + Math.cos(angle) * radius;
            double z = pos.m_123343_() + 0.5 + Math.sin(angle) * radius;
            double y = pos.m_123342_() + 0.1;

            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0.02, 0);
        }

        // 能量球
        if (progressRatio > 0.5f && random.m_188501_() < 0.2f) {
            // The drifting orb starts earlier than on the server: ratio above 0.5 (progress 21
            // onward), at a 20% chance per call. Its radius is 2 × (1 − ratio / 2), so 1.25 at
            // progress 30, and its velocity is 5% of the offset toward the center.
            double centerX = pos.m_123341_() + 0.5;
            double centerY = pos.m_123342_() + 2;
            double centerZ = pos.m_123343_() + 0.5;

            double angle = random.m_188500_() * Math.PI * 2;
            double radius = 2.0 * (1 - progressRatio * 0.5);

            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            double y = centerY + (random.m_188500_() - 0.5) * 1.5;

            level.m_7106_(ParticleInit.PURPLE_FIELD_PARTICLE.get(), x, y, z,
                    (centerX - x) * 0.05, (centerY - y) * 0.05, (centerZ - z) * 0.05);
        }
    }

    private void spawnClientSummonParticles(Level level, BlockPos pos, int progress, RandomSource random) {
        // Wake progress is 0 to 60 here as well. Each call adds two inward particles within a
        // radius that shrinks to 70% of 1.5, with velocity set at 8% of the offset.
        float progressRatio = progress / (float) SUMMON_TIME;
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 2;
        double centerZ = pos.m_123343_() + 0.5;

        // 向中心汇聚的粒子效果
        for (int i = 0; i < 2; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 1.5 * (1 - progressRatio * 0.3);
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            double y = centerY + (random.m_188500_() - 0.5) * 2;

            // 汇聚轨迹
            double dx = (centerX - x) * 0.08;
            double dy = (centerY - y) * 0.08;
            double dz = (centerZ - z) * 0.08;

            level.m_7106_(ParticleInit.PURPLE_FIELD_PARTICLE.get(), x, y, z, dx, dy, dz);
        }

        // 底部上升的粒子柱
        if (random.m_188501_() < progressRatio * 0.2f) {
            // The column's chance is ratio × 0.2, reaching 20% at the end. It stacks three
            // particles 0.5 apart, starting half a block above the base's y, within 8 blocks of
            // the center.
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = random.m_188500_() * 8.0;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;

            for (int i = 0; i < 3; i++) {
                level.m_7106_(ParticleTypes.f_175830_, x, pos.m_123342_() + 0.5 + i * 0.5, z, 0, 0.02, 0);
            }
        }
    }

    /**
     * Re-checks for a queen, because one may have appeared during the 100 ticks since activation;
     * in that case it only resets the block. A null from m_20615_ also spawns nothing. The caller
     * resets the block in both cases, and the used item is not given back.
     */
    private void summonQueen(ServerLevel level, BlockPos pos) {
        if (hasQueenNearby(level, pos)) {
            level.m_7731_(pos, level.m_8055_(pos)
                    .m_61124_(ACTIVATED, false)
                    .m_61124_(SUMMON_PROGRESS, 0)
                    .m_61124_(SUMMON_PHASE, 0), 3);
            return;
        }

        // The queen spawns at the center of the block's top face.
        double spawnX = pos.m_123341_() + 0.5;
        double spawnY = pos.m_123342_() + 1.0;
        double spawnZ = pos.m_123343_() + 0.5;

        QueenEntity queenEntity = EntityRegister.QUEEN_ENTITY.get().m_20615_(level);
        if (queenEntity != null) {
            queenEntity.m_6034_(spawnX, spawnY, spawnZ);
            level.m_7967_(queenEntity);

            level.m_5594_(null, pos, SoundEvents.f_11860_,
                    SoundSource.BLOCKS, 1.0F, 0.8F);

            // Fifty particles on a disc of radius 2 at spawn height, each sent with count 1.
            for (int i = 0; i < 50; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double radius = level.f_46441_.m_188500_() * 2.0;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;

                level.m_8767_(ParticleTypes.f_123799_,
                        spawnX + offsetX, spawnY, spawnZ + offsetZ,
                        1, 0, 0.1, 0, 0.1);
            }

            // Same column search as the late wake bolts, so this final bolt lands on top of the
            // base whenever the base block qualifies.
            BlockPos lightningPos = findTopSolidBlock(level,
                    new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    pos.m_123342_());
            if (lightningPos != null) {
                LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
                lightning.m_6034_(lightningPos.m_123341_() + 0.5, lightningPos.m_123342_() + 1.0, lightningPos.m_123343_() + 0.5);
                lightning.m_20874_(true);
                level.m_7967_(lightning);
            }

            // 女王出现时发送地震效果
            sendEarthquakeToNearbyPlayers(level, pos, true);
        }
    }
}
