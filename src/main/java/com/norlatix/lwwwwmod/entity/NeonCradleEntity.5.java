package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {

    /**
     * This stays true once a direction is picked, so a later null direction ends the road instead
     * of restarting it.
     */
    private boolean roadGenerationStarted = false; // 道路生成是否已开始

    private int todaySpawnCount = 0;
    private int todayNeonLanternSpawnCount = 0;
    // 道路生成状态变量
    private boolean hasGeneratedRoad = false;
    private int roadGenerationTimer = 0;
    private int currentRoadProgress = 0;
    private Direction roadDirection;
    private int previousRoadHeight = -1; // 记录上一段的高度，-1表示未初始化
    private int branchRoadTimer = 0;
    /**
     * Entries are consumed by handleBranchRoadGeneration and removed after their end structure is
     * built.
     */
    private Map<BlockPos, BranchRoadData> activeBranches = new HashMap<>();
    private List<LampPair> lampPairs = new ArrayList<>();
    /**
     * Set once when the road starts. Every segment is laid at this height.
     */
    private int fixedRoadHeight = -1;

    // 分支道路数据类
    private static class BranchRoadData {
        BlockPos startPos;
        Direction direction;
        int progress;
        boolean hasGeneratedEndStructure;

        BranchRoadData(BlockPos startPos, Direction direction) {
            this.startPos = startPos;
            this.direction = direction;
            this.progress = 0;
            this.hasGeneratedEndStructure = false;
        }
    }

    // 灯对追踪类
    private static class LampPair {
        BlockPos leftLamp;
        BlockPos rightLamp;
        int leftConsecutiveCount;  // 左侧连续路灯数量
        int rightConsecutiveCount; // 右侧连续路灯数量

        LampPair(BlockPos leftLamp, BlockPos rightLamp) {
            this.leftLamp = leftLamp;
            this.rightLamp = rightLamp;
            this.leftConsecutiveCount = 1;
            this.rightConsecutiveCount = 1;
        }
    }

    private static final Random RANDOM = new Random();

    // 霓虹灯生成方法
    private boolean trySpawnNeonLantern(ServerLevel level, BlockPos centerPos) {
        // The daily reset runs before the cap check, so the cap is tested against the count after
        // any reset.
        resetDailySpawnCount();

        // At most 4 lanterns per daily count. Each call that passes the cap still has a 50% chance
        // to give up before trying up to 20 positions.
        if (todayNeonLanternSpawnCount >= 4) {
            return false;
        }

        if (RANDOM.nextFloat() >= 0.5f) {
            return false;
        }

        int radius = 10;
        for (int attempts = 0; attempts < 20; attempts++) {
            // nextInt(20) - 10 gives x and z offsets from -10 to 9, and nextInt(5) - 2 gives y
            // offsets from -2 to 2.
            int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
            int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
            int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;

            BlockPos spawnPos = new BlockPos(x, y, z);

            if (isSpawnPositionSafe(level, spawnPos)) {
                NeonLanternEntity lantern = EntityRegister.NEON_LANTERN_ENTITY.get().m_20615_(level);
                if (lantern != null) {
                    lantern.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    lantern.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(lantern);
                    todayNeonLanternSpawnCount++;

                    return true;
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Client-side deaths are ignored. The ServerLevel cast below depends on this return.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        LivingEntity killedEntity = event.getEntity();
        ServerLevel level = (ServerLevel) killedEntity.m_9236_();

        // The attribute instance is absent on entities without neon affinity, so it is checked
        // before its value is read.
        if (killedEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double neonAffinity = killedEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();

            if (neonAffinity >= 1.0) {
                // The killed entity's box grows by 32 blocks on every side.
                List<NeonCradleEntity> nearbyCradles = level.m_45976_(
                        NeonCradleEntity.class,
                        killedEntity.m_20191_().m_82400_(32.0)
                );

                for (NeonCradleEntity cradle : nearbyCradles) {
                    // Every stage-3 cradle within range counts the same death, so one kill can
                    // advance several cradles at once.
                    if (cradle.getCurrentStage() == 3) {
                        if (!cradle.isTaskCompleted(0)) {
                            cradle.setTask1DeathCount(cradle.getTask1DeathCount() + 1);
                            // The 25th counted death completes task 0. The isTaskCompleted guard
                            // stops further counting, but the neon light roll below still runs.
                            if (cradle.getTask1DeathCount() >= 25) {
                                cradle.executeTaskCompletion(0);
                            }
                        }

                        cradle.trySpawnNeonLightAtDeath(killedEntity);
                    }
                }
            }
        }
    }

    /**
     * This applies the same counting and light roll as onLivingDeath, but only to this cradle.
     */
    public void onSimulatedDeathDetected(LivingEntity deadEntity) {
        if (this.getCurrentStage() != 3) {
            return;
        }

        if (deadEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double neonAffinity = deadEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();

            if (neonAffinity >= 1.0) {
                if (!this.isTaskCompleted(0)) {
                    this.setTask1DeathCount(this.getTask1DeathCount() + 1);
                    if (this.getTask1DeathCount() >= 25) {
                        this.executeTaskCompletion(0);
                    }
                }

                this.trySpawnNeonLightAtDeath(deadEntity);
            }
        }
    }

    private void trySpawnNeonLightAtDeath(LivingEntity killedEntity) {
        // Only one neon light per daily count. After that, deaths still count toward task 0 but
        // spawn nothing.
        if (this.todaySpawnCount >= 1) {
            return;
        }

        if (RANDOM.nextFloat() < 0.5f) {
            BlockPos deathPos = killedEntity.m_20183_();
            ServerLevel level = (ServerLevel) this.m_9236_();

            BlockPos spawnPos = findSafeGroundPosition(level, deathPos);

            if (spawnPos != null) {
                NeonLightEntity neonLight = EntityRegister.NEON_LIGHT_ENTITY.get().m_20615_(level);
                if (neonLight != null) {
                    neonLight.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    neonLight.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(neonLight);
                    this.todaySpawnCount++;
                }
            }
        }
    }

    /**
     * Tries 10 random columns at offsets -5..4 and scans each from 2 above down to 5 below the
     * death height. A spot needs a qualifying block under it and two free blocks for the body. If
     * all of that fails, it falls back to the spot above the death position, or returns null.
     */
    private BlockPos findSafeGroundPosition(ServerLevel level, BlockPos deathPos) {
        int searchRadius = 5;

        for (int attempt = 0; attempt < 10; attempt++) {
            int x = deathPos.m_123341_() + RANDOM.nextInt(searchRadius * 2) - searchRadius;
            int z = deathPos.m_123343_() + RANDOM.nextInt(searchRadius * 2) - searchRadius;

            for (int y = deathPos.m_123342_() + 2; y >= deathPos.m_123342_() - 5; y--) {
                BlockPos testPos = new BlockPos(x, y, z);
                BlockPos belowPos = testPos.m_7495_();

                if (level.m_8055_(belowPos).m_280296_() &&
                        level.m_8055_(testPos).m_60795_() &&
                        level.m_8055_(testPos.m_7494_()).m_60795_()) {
                    return testPos;
                }
            }
        }

        BlockPos abovePos = deathPos.m_7494_();
        if (level.m_8055_(abovePos).m_60795_() &&
                level.m_8055_(abovePos.m_7494_()).m_60795_()) {
            return abovePos;
        }

        return null;
    }

    private void handleBranchRoadGeneration() {
        if (this.getCurrentStage() != 3 || this.activeBranches.isEmpty()) {
            return;
        }

        this.branchRoadTimer++;

        // Each branch grows one segment per 5 calls.
        if (this.branchRoadTimer >= 5) {
            this.branchRoadTimer = 0;

            Iterator<Map.Entry<BlockPos, BranchRoadData>> iterator = this.activeBranches.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<BlockPos, BranchRoadData> entry = iterator.next();
                BranchRoadData branchData = entry.getValue();

                generateBranchRoadSegment(branchData);
                branchData.progress++;

                if (branchData.progress >= 15 && !branchData.hasGeneratedEndStructure) {
                    generateBranchEndStructure((ServerLevel) this.m_9236_(), branchData);
                    branchData.hasGeneratedEndStructure = true;
                    // Removing through the iterator is the only way to drop an entry mid-loop;
                    // removing from the map directly would throw ConcurrentModificationException.
                    // A branch leaves the map right after its end structure is built, on its 15th
                    // segment.
                    iterator.remove();
                }
            }
        }
    }

    private void handleRoadGeneration() {
        if (this.getCurrentStage() != 3 || hasGeneratedRoad) {
            return;
        }

        // The direction is picked only once. If it is null after a start, the road stops instead
        // of picking again.
        if (this.roadDirection == null) {
            if (this.roadGenerationStarted) {
                return;
            }

            Direction availableDirection = findAvailableRoadDirection();
            if (availableDirection == null) {
                // With every direction blocked, the road is marked done so the 4851-point probe is
                // not repeated each tick.
                this.hasGeneratedRoad = true;
                return;
            }

            this.roadDirection = availableDirection;
            this.roadGenerationStarted = true;

            this.fixedRoadHeight = this.m_20183_().m_7495_().m_123342_();
            // -1 is also this field's unset marker.
            if (this.fixedRoadHeight < 0) {
                this.fixedRoadHeight = (int)this.m_20186_() - 1;
            }
        }

        roadGenerationTimer++;

        // One segment per 5 calls, so 50 segments take 250 calls.
        if (roadGenerationTimer >= 5) {
            roadGenerationTimer = 0;

            // 先生成道路
            generateRoadSegment();
            currentRoadProgress++;

            // End areas are replaced before the next cradle spawns, so the spawn happens on the
            // finished end area.
            if (currentRoadProgress >= 50) {
                hasGeneratedRoad = true;
                this.replaceStartAndEndAreas();
                spawnCradleAtRoadEnd();
            }
        }
    }

    private Direction findAvailableRoadDirection() {
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        List<Direction> availableDirections = new ArrayList<>();

        for (Direction dir : directions) {
            if (!hasCradleInDirection(dir)) {
                availableDirections.add(dir);
            }
        }

        if (!availableDirections.isEmpty()) {
            return availableDirections.get(RANDOM.nextInt(availableDirections.size()));
        }

        return null;
    }

    private boolean hasCradleInDirection(Direction direction) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        BlockPos centerPos = this.m_20183_();
        // The probe grid is 21 x 11 x 21 = 4851 positions around the point 50 blocks out, each
        // queried with its own 2x2x2 box, so one call can run thousands of entity lookups. The
        // cradle itself is skipped so it never blocks its own direction.
        BlockPos endPos = centerPos.m_5484_(direction, 50);

        int checkRadius = 10;
        for (int x = -checkRadius; x <= checkRadius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -checkRadius; z <= checkRadius; z++) {
                    BlockPos checkPos = endPos.m_7918_(x, y, z);
                    List<NeonCradleEntity> cradles = level.m_45976_(
                            NeonCradleEntity.class,
                            new AABB(
                                    checkPos.m_123341_() - 1, checkPos.m_123342_() - 1, checkPos.m_123343_() - 1,
                                    checkPos.m_123341_() + 1, checkPos.m_123342_() + 1, checkPos.m_123343_() + 1
                            )
                    );

                    for (NeonCradleEntity cradle : cradles) {
                        if (cradle != this) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void generateRoadSegment() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        int progress = currentRoadProgress;

        // 计算道路位置
        BlockPos centerPos = this.m_20183_().m_7495_();
        // The road begins 4 blocks out. Segment n sits at 4 + n, so progress 0..49 covers offsets
        // 4..53.
        BlockPos roadStart = centerPos.m_5484_(roadDirection, 4);
        BlockPos roadCenter = roadStart.m_5484_(roadDirection, progress);

        // 使用固定高度
        BlockPos targetHeightPos = new BlockPos(roadCenter.m_123341_(), fixedRoadHeight, roadCenter.m_123343_());

        // 1. 销毁道路上方的方块（基岩除外）
        destroyBlocksAboveRoad(level, targetHeightPos);

        // 2. 检测是否在隧道中
        boolean isTunnel = detectTunnelArea(level, targetHeightPos);

        // 3. 如果需要，建造隧道结构
        if (isTunnel) {
            buildSimpleTunnel(level, targetHeightPos);
        }

        // 4. 生成道路表面
        generateRoadSurface(level, targetHeightPos);

        // 5. 道路支撑
        buildRoadSupports(level, targetHeightPos);

        // 6. 路旁路灯系统
        generateRoadExtensions(level, targetHeightPos);

        // This is kept for findSmoothRoadHeight, where -1 means no earlier segment.
        this.previousRoadHeight = targetHeightPos.m_123342_();
    }

    /**
     * 找到平滑的道路高度，确保相邻段高度差不大于1
     */
    private BlockPos findSmoothRoadHeight(ServerLevel level, BlockPos centerPos) {
        // Only previous height ±1 is searched. Ties keep the higher candidate because the loop
        // runs downward. The fallback clamps the original height into range, e.g. previous 64 and
        // original 70 give 65.
        int originalY = centerPos.m_123342_();

        // 如果是第一段，从原始位置开始找
        if (previousRoadHeight == -1) {
            return findSolidGround(level, centerPos);
        }

        // 计算高度范围：只允许 previousRoadHeight ± 1
        int maxAllowedChange = 1;
        int minY = previousRoadHeight - maxAllowedChange;
        int maxY = previousRoadHeight + maxAllowedChange;

        // 从允许的高度范围内寻找地面
        BlockPos bestPos = null;
        int bestDistance = Integer.MAX_VALUE;

        // 从高到低搜索，优先选择接近原始高度的位置
        for (int testY = maxY; testY >= minY; testY--) {
            // Heights outside the world's build range are skipped.
            if (testY < level.m_141937_() || testY > level.m_151558_()) {
                continue;
            }

            BlockPos testPos = new BlockPos(centerPos.m_123341_(), testY, centerPos.m_123343_());
            BlockPos groundPos = findSolidGround(level, testPos);

            // 验证这个高度是否在允许范围内
            if (groundPos.m_123342_() >= minY && groundPos.m_123342_() <= maxY) {
                // 计算与原始高度的距离
                int distance = Math.abs(groundPos.m_123342_() - originalY);

                // 选择最接近原始高度且满足高度差限制的位置
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestPos = groundPos;
                }
            }
        }

        if (bestPos != null) {
            return bestPos;
        } else {
            int clampedY = Math.max(minY, Math.min(maxY, originalY));
            BlockPos clampedPos = new BlockPos(centerPos.m_123341_(), clampedY, centerPos.m_123343_());
            return clampedPos;
        }
    }

    private BlockPos findSolidGround(ServerLevel level, BlockPos startPos) {
        BlockPos current = startPos;
        // Walks downward until the block below qualifies. If none does before the floor, it
        // returns the start position unchanged.
        while (current.m_123342_() > level.m_141937_() + 1) {
            if (level.m_8055_(current.m_7495_()).m_280296_()) {
                return current;
            }
            current = current.m_7495_();
        }
        return startPos;
    }

    private void destroyBlocksAboveRoad(ServerLevel level, BlockPos roadPos) {
        int roadWidth = 7;
        int heightAboveRoad = 5; // 销毁道路上方5格

        // 遍历道路宽度
        for (int width = -roadWidth / 2; width <= roadWidth / 2; width++) {
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            // 从道路上方1格开始向上遍历
            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                // 不销毁基岩，其他方块都销毁
                if (level.m_8055_(destroyPos).m_60734_() != Blocks.f_50752_) {
                    level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private boolean detectTunnelArea(ServerLevel level, BlockPos roadPos) {
        int roadWidth = 7;
        int tunnelHeight = 5;

        int samplePoints = 0;
        int solidPoints = 0;

        // 获取垂直于道路的方向
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 检查两侧墙壁
        BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -roadWidth / 2 - 1);
        // The wall columns sit at offset ±4, just outside the 7-wide road. The ceiling is sampled
        // at height 6.
        solidPoints += checkVerticalWall(level, leftEdge, tunnelHeight);
        samplePoints += tunnelHeight;

        BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 1);
        solidPoints += checkVerticalWall(level, rightEdge, tunnelHeight);
        samplePoints += tunnelHeight;

        // 检查上方天花板
        BlockPos topCenter = roadPos.m_6630_(tunnelHeight + 1);
        solidPoints += checkHorizontalCeiling(level, topCenter, roadWidth);
        samplePoints += roadWidth;

        // There are 17 sample points (two walls of 5 and a ceiling of 7). Ratios above 0.6 need at
        // least 11 solid points: 11/17 is about 0.647, while 10/17 is about 0.588.
        double solidRatio = (double) solidPoints / samplePoints;
        return solidRatio > 0.6;
    }

    private int checkVerticalWall(ServerLevel level, BlockPos startPos, int height) {
        int solidCount = 0;
        for (int y = 0; y < height; y++) {
            BlockPos checkPos = startPos.m_6630_(y);
            if (level.m_8055_(checkPos).m_280296_()) {
                solidCount++;
            }
        }
        return solidCount;
    }

    private int checkHorizontalCeiling(ServerLevel level, BlockPos centerPos, int width) {
        int solidCount = 0;
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        for (int w = -width / 2; w <= width / 2; w++) {
            BlockPos checkPos = centerPos.m_5484_(perpendicularDir, w);
            if (level.m_8055_(checkPos).m_280296_()) {
                solidCount++;
            }
        }
        return solidCount;
    }

    private void buildSimpleTunnel(ServerLevel level, BlockPos roadPos) {
        int roadWidth = 7;
        int tunnelHeight = 5;

        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 左侧墙壁
        BlockPos leftWall = roadPos.m_5484_(perpendicularDir, -roadWidth / 2 - 1);
        buildVerticalWall(level, leftWall, tunnelHeight);

        // 右侧墙壁
        BlockPos rightWall = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 1);
        buildVerticalWall(level, rightWall, tunnelHeight);

        // 天花板
        BlockPos ceilingStart = roadPos.m_6630_(tunnelHeight);
        // The ceiling is at height 5, inside the cleared band. It spans 9 columns (-4..4) so it
        // covers the wall tops.
        buildHorizontalCeiling(level, ceilingStart, roadWidth + 2);

        // 隧道照明
        if (currentRoadProgress % 4 == 0) {
            BlockPos lanternPos = ceilingStart.m_7495_();
            BlockState lanternState = Blocks.f_50682_.m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true);
            level.m_7731_(lanternPos, lanternState, 3);

            BlockPos abovePos = lanternPos.m_7494_();
            // The block above the lantern is placed only when that spot is air.
            if (level.m_8055_(abovePos).m_60795_()) {
                level.m_7731_(abovePos, Blocks.f_50470_.m_49966_(), 3);
            }
        }
    }

    private void generateRoadExtensions(ServerLevel level, BlockPos roadPos) {
        int roadWidth = 7;

        // 路旁附属建筑系统（仅路灯 + 分支生成）
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 每10格生成一次路灯
        if (currentRoadProgress % 10 == 0) {
            // 左侧路灯
            BlockPos leftLampPos = roadPos.m_5484_(perpendicularDir.m_122424_(), roadWidth / 2 + 3);
            generateStreetLamp(level, leftLampPos, perpendicularDir);

            // 右侧路灯
            BlockPos rightLampPos = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 3);
            generateStreetLamp(level, rightLampPos, perpendicularDir.m_122424_());

            // 检查是否形成连续的路灯对
            checkForBranchRoadGeneration(level, leftLampPos, rightLampPos, perpendicularDir);
        }
    }

    private void checkForBranchRoadGeneration(ServerLevel level, BlockPos leftLamp, BlockPos rightLamp,
                                              Direction perpendicularDir) {
        // 追踪左侧灯
        boolean foundLeftPair = false;
        for (LampPair pair : this.lampPairs) {
            if (isSameSide(pair.leftLamp, leftLamp, perpendicularDir)) {
                // 新灯应该是同方向的连续灯（距离合适）
                if (isConsecutiveLampPair(pair, leftLamp, rightLamp, perpendicularDir)) {
                    pair.leftConsecutiveCount++;
                    foundLeftPair = true;

                    // 如果达到2对连续路灯
                    if (pair.leftConsecutiveCount >= 2) {
                        if (RANDOM.nextFloat() < 0.75f) {
                            generateBranchRoad(level, pair.leftLamp, pair.rightLamp, perpendicularDir.m_122424_(), true);
                            pair.leftConsecutiveCount = 0;
                        }
                    }
                    break;
                }
            }
        }

        if (!foundLeftPair) {
            // 检查是否需要创建新的灯对组追踪
            boolean alreadyExists = false;
            for (LampPair pair : this.lampPairs) {
                // A new pair is not tracked when an existing pair's lamp is under 5.0 by m_123331_
                // from the new lamp.
                if (pair.leftLamp.m_123331_(leftLamp) < 5.0) {
                    alreadyExists = true;
                    break;
                }
            }

            if (!alreadyExists) {
                LampPair newPair = new LampPair(leftLamp, rightLamp);
                newPair.leftConsecutiveCount = 1;
                newPair.rightConsecutiveCount = 1;
                this.lampPairs.add(newPair);
            }
        }

        // 追踪右侧灯（镜像逻辑）
        boolean foundRightPair = false;
        for (LampPair pair : this.lampPairs) {
            if (isSameSide(pair.rightLamp, rightLamp, perpendicularDir)) {
                // 新灯应该是同方向的连续灯（距离合适）
                if (isConsecutiveLampPair(pair, leftLamp, rightLamp, perpendicularDir)) {
                    pair.rightConsecutiveCount++;
                    foundRightPair = true;

                    // 如果达到2对连续路灯
                    if (pair.rightConsecutiveCount >= 2) {
                        if (RANDOM.nextFloat() < 0.75f) {
                            generateBranchRoad(level, pair.leftLamp, pair.rightLamp, perpendicularDir, false);
                            pair.rightConsecutiveCount = 0;
                        }
                    }
                    break;
                }
            }
        }

        if (!foundRightPair) {
            // 检查是否需要创建新的灯对组追踪
            boolean alreadyExists = false;
            for (LampPair pair : this.lampPairs) {
                if (pair.rightLamp.m_123331_(rightLamp) < 5.0) {
                    alreadyExists = true;
                    break;
                }
            }

            if (!alreadyExists) {
                LampPair newPair = new LampPair(leftLamp, rightLamp);
                newPair.leftConsecutiveCount = 1;
                newPair.rightConsecutiveCount = 1;
                this.lampPairs.add(newPair);
            }
        }

        // 清理旧的灯对
        cleanupOldLampPairs(leftLamp);
    }

    private boolean isSameSide(BlockPos existingLamp, BlockPos newLamp, Direction perpendicularDir) {
        // 检查两个灯是否在道路的同一侧
        int existingOffset = getPerpendicularOffset(existingLamp, perpendicularDir);
        int newOffset = getPerpendicularOffset(newLamp, perpendicularDir);

        // 同一侧指的是偏移方向相同
        return (existingOffset > 0 && newOffset > 0) || (existingOffset < 0 && newOffset < 0);
    }
}
