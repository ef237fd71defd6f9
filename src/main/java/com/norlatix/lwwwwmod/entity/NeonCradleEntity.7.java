package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {
    private int currentRoadProgress = 0; // 当前铺路进度
    private Direction roadDirection; // 记录道路方向
    private int previousRoadHeight = -1; // 记录前一个道路方块的高度，用于生成路灯

    /**
     * Shared by every instance.
     */
    private static final Random RANDOM = new Random(); // 随机数生成器

    /**
     * 放置粉色床
     */
    private void placePinkBed(ServerLevel level, BlockPos pos, Direction direction) {
        // 检查位置是否适合放置床（需要两个方块的空间）
        if (level.m_8055_(pos).m_60795_()) {
            BlockState bedBottom = Blocks.f_50020_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, direction)
                    .m_61124_(BedBlock.f_49440_, BedPart.FOOT);

            level.m_7731_(pos, bedBottom, 3);

            // 放置床的头部
            BlockPos headPos = pos.m_121945_(direction);
            // The head goes one block toward direction. If that spot is occupied, only the foot
            // stays placed.
            if (level.m_8055_(headPos).m_60795_()) {
                BlockState bedHead = Blocks.f_50020_.m_49966_()
                        .m_61124_(BedBlock.f_54117_, direction)
                        .m_61124_(BedBlock.f_49440_, BedPart.HEAD);

                level.m_7731_(headPos, bedHead, 3);
            }
        }
    }

    /**
     * 放置随机工作站
     */
    private void placeRandomWorkstation(ServerLevel level, BlockPos pos, Direction direction) {
        // Occupied spots are left as they are. Each of the seven blocks is picked with equal
        // chance.
        if (!level.m_8055_(pos).m_60795_()) {
            return;
        }

        Block[] workstations = {
                Blocks.f_50625_,
                Blocks.f_50621_,
                Blocks.f_50622_,
                Blocks.f_50256_,
                Blocks.f_50255_,
                Blocks.f_50617_,
                Blocks.f_50679_
        };

        Block selectedWorkstation = workstations[RANDOM.nextInt(workstations.length)];
        level.m_7731_(pos, selectedWorkstation.m_49966_(), 3);
    }

    /**
     * 放置深色橡木门
     */
    private void placeDarkOakDoor(ServerLevel level, BlockPos pos, Direction direction) {
        // 放置门的下半部分
        BlockState doorBottom = Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, direction)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52727_, false);

        // Both halves are written without any occupancy check, replacing whatever is at pos and
        // above it.
        level.m_7731_(pos, doorBottom, 3);

        // 放置门的上半部分
        BlockState doorTop = Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, direction)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)
                .m_61124_(DoorBlock.f_52727_, false);

        level.m_7731_(pos.m_7494_(), doorTop, 3);
    }

    /**
     * 在分支道路的尽头生成村民
     */
    private void spawnVillagerAtBranchEnd(ServerLevel level, BlockPos endPos) {
        // 找到合适的高度放置村民
        BlockPos spawnPos = findSuitableSpawnHeight(level, endPos);

        // 生成村民
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager != null) {
            // Adding 0.5 centres the entity on the block in X and Z.
            villager.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            villager.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);

            // 设置霓虹亲和力属性
            if (villager.m_21051_((Attribute) NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                villager.m_21051_((Attribute) NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
            }
            level.m_7967_(villager);
        }
    }

    /**
     * 生成路灯
     */
    private void generateStreetLamp(ServerLevel level, BlockPos basePos, Direction lampDirection) {
        // 根据道路高度动态调整路灯生成位置
        int baseY = previousRoadHeight; // 使用道路前一个方块的高度
        boolean hasEnoughSpace = true;

        // 检查路灯上方是否有足够的空间
        for (int y = 1; y <= 6; y++) {
            BlockPos checkPos = new BlockPos(basePos.m_123341_(), baseY + y, basePos.m_123343_());
            if (level.m_8055_(checkPos).m_280296_()) {
                hasEnoughSpace = false;
                break;
            }
        }

        if (!hasEnoughSpace) {
            return; // 空间不足，不生成路灯
        }

        // 检查路灯下方5格内是否有支撑
        boolean hasSupportBelow = false;
        // Support must be a solid block within baseY-1 to baseY-5. Otherwise nothing at all is
        // placed.
        for (int y = 1; y <= 5; y++) {
            BlockPos checkPos = new BlockPos(basePos.m_123341_(), baseY - y, basePos.m_123343_());
            if (level.m_8055_(checkPos).m_280296_()) {
                hasSupportBelow = true;
                break;
            }
        }

        if (!hasSupportBelow) {
            return; // 下方无支撑，不生成路灯
        }

        // 第一层：与道路同一高度（无抬高）
        BlockPos waxedCopperPos = new BlockPos(basePos.m_123341_(), baseY, basePos.m_123343_());
        level.m_7731_(waxedCopperPos, Blocks.f_152571_.m_49966_(), 3);
        buildLampSupportIfNeeded(level, basePos); // 如果需要，建造支撑

        // 第二、三层：灯柱底座
        BlockPos level1Pos = new BlockPos(basePos.m_123341_(), baseY + 1, basePos.m_123343_());
        level.m_7731_(level1Pos, Blocks.f_50387_.m_49966_(), 3); // 第二层
        BlockPos level2Pos = level1Pos.m_7494_();
        level.m_7731_(level2Pos, Blocks.f_50609_.m_49966_(), 3); // 第三层

        // 第四到六层：栅栏
        for (int y = 3; y <= 5; y++) {
            BlockPos fencePos = new BlockPos(basePos.m_123341_(), baseY + y, basePos.m_123343_());
            level.m_7731_(fencePos, Blocks.f_50132_.m_49966_(), 3);
        }

        // 第七层：两个并排的活板门
        BlockPos level6BasePos = new BlockPos(basePos.m_123341_(), baseY + 6, basePos.m_123343_());

        // 第一个活板门：在灯柱顶部
        BlockState firstTrapdoor = Blocks.f_50217_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, lampDirection)
                .m_61124_(TrapDoorBlock.f_57514_, false)
                .m_61124_(TrapDoorBlock.f_57515_, Half.BOTTOM);
        level.m_7731_(level6BasePos, firstTrapdoor, 3);

        // 第二个活板门：朝路灯方向伸出一格，朝相同方向
        BlockPos secondTrapdoorPos = level6BasePos.m_121945_(lampDirection);
        BlockState secondTrapdoor = Blocks.f_50217_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, lampDirection)
                .m_61124_(TrapDoorBlock.f_57514_, false) // 闭合
                .m_61124_(TrapDoorBlock.f_57515_, Half.BOTTOM);
        level.m_7731_(secondTrapdoorPos, secondTrapdoor, 3);

        // 灯笼：悬挂在第二个活板门下方
        BlockPos lanternPos = secondTrapdoorPos.m_7495_();
        BlockState lantern = Blocks.f_50682_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, true);
        level.m_7731_(lanternPos, lantern, 3);
    }

    /**
     * 如果需要，为路灯建造支撑柱
     */
    private void buildLampSupportIfNeeded(ServerLevel level, BlockPos lampBasePos) {
        BlockPos belowPos = lampBasePos.m_7495_();
        BlockState belowState = level.m_8055_(belowPos);

        // 如果下方是空气，则向下建造支撑柱直到遇到固体方块
        if (belowState.m_60795_()) {
            BlockPos currentPos = belowPos;
            // Fills non-solid blocks, fluids included, downward and stops at the first solid one.
            // It never goes below m_141937_() + 2.
            while (currentPos.m_123342_() > level.m_141937_() + 1) {
                BlockState currentState = level.m_8055_(currentPos);
                if (!currentState.m_280296_()) {
                    level.m_7731_(currentPos, Blocks.f_50222_.m_49966_(), 3);
                    currentPos = currentPos.m_7495_();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 建造垂直墙面
     */
    private void buildVerticalWall(ServerLevel level, BlockPos startPos, int height) {
        // Places height blocks starting at startPos itself. A height of zero or less places
        // nothing.
        for (int y = 0; y < height; y++) {
            BlockPos wallPos = startPos.m_6630_(y);
            level.m_7731_(wallPos, Blocks.f_50222_.m_49966_(), 3);
        }
    }

    /**
     * 建造顶层封顶
     */
    private void buildHorizontalCeiling(ServerLevel level, BlockPos startPos, int width) {
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);
        // Integer halving makes an even width one block wider. Width 4 gives offsets -2 to 2,
        // which is 5 blocks, and width 5 gives the same.
        for (int w = -width / 2; w <= width / 2; w++) {
            BlockPos ceilingPos = startPos.m_5484_(perpendicularDir, w);
            level.m_7731_(ceilingPos, Blocks.f_50470_.m_49966_(), 3);
        }
    }

    /**
     * 生成道路表面
     */
    private void generateRoadSurface(ServerLevel level, BlockPos roadPos) {
        // 道路宽度
        int roadWidth = 7;
        int baseY = roadPos.m_123342_();

        // 生成道路表面
        for (int width = -roadWidth / 2; width <= roadWidth / 2; width++) {
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);
            BlockPos surfacePos = new BlockPos(
                    roadPos.m_123341_() + perpendicularDir.m_122429_() * width,
                    baseY, // 使用一致的Y坐标，确保没有倾斜
                    roadPos.m_123343_() + perpendicularDir.m_122431_() * width
            );

            // 放置道路表面方块
            level.m_7731_(surfacePos, Blocks.f_50505_.m_49966_(), 3);

            // 在道路下方放置支撑块（下方为空气或水时）
            BlockPos belowPos = surfacePos.m_7495_();
            BlockState belowState = level.m_8055_(belowPos);
            if (belowState.m_60795_() ||
                    belowState.m_60734_() == Blocks.f_49990_ ||
                    belowState.m_60819_().m_192917_(Fluids.f_76193_)) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }

            // 在道路中央放置中线方块
            if (width == 0 && currentRoadProgress % 3 != 2) { // 跳过某些位置以创建间隙
                level.m_7731_(surfacePos, Blocks.f_50542_.m_49966_()
                        , 3);
            }
        }

        // 在道路两侧边缘外放置边条方块
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);
        // With width 7, the surface spans offsets -3 to 3 and the strips sit at -4 and 4, at the
        // same height as the surface.
        BlockPos leftStripPos = new BlockPos(
                roadPos.m_123341_() + perpendicularDir.m_122429_() * (-roadWidth / 2 - 1),
                baseY,
                roadPos.m_123343_() + perpendicularDir.m_122431_() * (-roadWidth / 2 - 1)
        );
        level.m_7731_(leftStripPos, Blocks.f_50387_.m_49966_(), 3);
        BlockPos rightStripPos = new BlockPos(
                roadPos.m_123341_() + perpendicularDir.m_122429_() * (roadWidth / 2 + 1),
                baseY,
                roadPos.m_123343_() + perpendicularDir.m_122431_() * (roadWidth / 2 + 1)
        );
        level.m_7731_(rightStripPos, Blocks.f_50387_.m_49966_(), 3);
    }

    /**
     * 每4个道路段构建道路支撑
     */
    private void buildRoadSupports(ServerLevel level, BlockPos roadPos) {
        // 每4个道路方块构建一次支撑柱
        int roadWidth = 7;
        if (currentRoadProgress % 4 == 0) {
            // 检查两侧的边缘是否都需要支撑
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);

            // 检查左边缘支撑
            BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -roadWidth / 2);
            BlockPos leftSupportPos = leftEdge.m_7495_();
            buildSupportPillarIfNeeded(level, leftSupportPos);

            // 检查右边缘支撑
            BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, roadWidth / 2);
            BlockPos rightSupportPos = rightEdge.m_7495_();
            buildSupportPillarIfNeeded(level, rightSupportPos);
        }
    }

    /**
     * 如果需要，构建支撑柱
     */
    private void buildSupportPillarIfNeeded(ServerLevel level, BlockPos supportCheckPos) {
        // 只处理道路下方的支撑块
        if (level.m_8055_(supportCheckPos).m_60734_() == Blocks.f_50387_) {
            // 检查下方是否为空气或水
            BlockState belowState = level.m_8055_(supportCheckPos.m_7495_());
            if (belowState.m_60795_() ||
                    belowState.m_60734_() == Blocks.f_49990_) {
                // 从该位置向下构建支撑，直到找到地面
                BlockPos pillarTopPos = supportCheckPos.m_7495_(); // 支撑柱在支撑块下方生成
                BlockPos pillarBottomPos = findGroundLevel(level, pillarTopPos); // 找到地面高度作为支撑柱底部

                // 构建支撑柱
                for (int y = pillarBottomPos.m_123342_() + 1; y < pillarTopPos.m_123342_(); y++) {
                    BlockPos pillarPos = new BlockPos(supportCheckPos.m_123341_(), y, supportCheckPos.m_123343_());
                    level.m_7731_(pillarPos, Blocks.f_50222_.m_49966_(), 3);
                }

                // 在支撑柱顶端前后建造倒置台阶
                buildInvertedStairsAroundPillar(level, pillarTopPos);
            }
        }
    }

    /**
     * 在支撑柱顶部前后建造两个倒置台阶
     */
    private void buildInvertedStairsAroundPillar(ServerLevel level, BlockPos pillarTop) {
        // 放置支撑柱顶部方块
        level.m_7731_(pillarTop, Blocks.f_50222_.m_49966_(), 3);

        // 倒置台阶
        BlockState invertedStairs = Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56842_, Half.TOP); // 倒置（上半部分）

        // 前方
        BlockPos frontPos = pillarTop.m_121945_(roadDirection);
        if (level.m_8055_(frontPos).m_60795_() ||
                level.m_8055_(frontPos).m_60734_() == Blocks.f_49990_) {
            // The front stair takes the opposite of roadDirection and the back stair takes
            // roadDirection, so the two mirror each other across the pillar. Stairs only replace
            // air or that block.
            level.m_7731_(frontPos, invertedStairs.m_61124_(StairBlock.f_56841_, roadDirection.m_122424_()), 3);
        }

        // 后方
        BlockPos backPos = pillarTop.m_121945_(roadDirection.m_122424_());
        if (level.m_8055_(backPos).m_60795_() ||
                level.m_8055_(backPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(backPos, invertedStairs.m_61124_(StairBlock.f_56841_, roadDirection), 3);
        }
    }

    /**
     * 向下查找地面高度
     */
    private BlockPos findGroundLevel(ServerLevel level, BlockPos startPos) {
        BlockPos currentPos = startPos;
        while (currentPos.m_123342_() > level.m_141937_() + 1) {
            if (!level.m_8055_(currentPos).m_280296_()) {
                currentPos = currentPos.m_7495_();
            } else {
                return currentPos;
            }
        }
        // When no solid block is found above the lower bound, this returns the start position, not
        // the lowest position checked. Callers therefore see "no ground" as ground at the start.
        return startPos;
    }

    /**
     * 获取与给定方向垂直的方向
     */
    private Direction getPerpendicularDirection(Direction dir) {
        // A null roadDirection throws here. UP and DOWN fall through to EAST.
        switch (dir) {
            case NORTH:
            case SOUTH:
                return Direction.EAST;
            case EAST:
            case WEST:
                return Direction.NORTH;
            default:
                return Direction.EAST;
        }
    }

    /**
     * 获取基于道路方向的垂直方向
     */
    private Direction getPerpendicularDirection(int roadWidth) {
        // 道路沿Z轴时宽度方向为东，否则为北
        return roadDirection.m_122434_() == Direction.Axis.Z ? Direction.EAST : Direction.NORTH;
    }

    /**
     * 替换道路起点和终点区域
     */
    private void replaceStartAndEndAreas() {
        // The cast throws unless this runs on the server-side level.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        // The end point is 50 blocks along roadDirection from the entity's current block, matching
        // the distance used in spawnCradleAtRoadEnd.
        BlockPos endPos = centerPos.m_5484_(roadDirection, 50); // 终点在50格之后

        // 在起点和终点生成圆形结构
        generateCircularStructure(serverLevel, centerPos);
        generateCircularStructure(serverLevel, endPos);
    }

    /**
     * 在指定中心生成圆形结构
     */
    private void generateCircularStructure(ServerLevel level, BlockPos centerPos) {
        int radius = 5; // 结构的圆半径

        // 首先创建石台地基
        generateStonePlatform(level, centerPos, radius);

        // 清除石台上方的区域
        clearAreaAbovePlatform(level, centerPos, radius);

        // 构建中空砖环作为地基
        buildBrickHollowRing(level, centerPos, radius);

        // 在砖环上构建柱子
        buildPillarsOnBrickRing(level, centerPos, radius);

        // 用石台搭建框架（第4格）
        buildStoneRing(level, centerPos, radius, 4);

        // 用于外墙的玻璃（第5-7格）
        buildGlassRings(level, centerPos, radius, 5, 7);

        // 用于顶部的玻璃（第8格）
        buildGlassCeiling(level, centerPos, radius, 8);
    }

    /**
     * 在地基高度构建中空砖环
     */
    private void buildBrickHollowRing(ServerLevel level, BlockPos center, int radius) {
        // Sampling every degree with rounding traces the outline of radius 5, for example (5,0) at
        // 0° and (0,5) at 90°. Neighbouring angles often hit the same block, which is simply set
        // again.
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos ringPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() - 1, // 比基点低 1 格
                    center.m_123343_() + z
            );

            level.m_7731_(ringPos, Blocks.f_50222_.m_49966_(), 3);
        }
    }

    /**
     * 在砖环上构建柱子
     */
    private void buildPillarsOnBrickRing(ServerLevel level, BlockPos center, int radius) {
        // Twelve pillars. At 30°, rounding gives (4,3), since 4.33 rounds to 4 and 2.5 rounds up
        // to 3. Each pillar is four tall, from y to y+3, and the stone ring at +4 caps it.
        for (int angle = 0; angle < 360; angle += 30) { // 每30度一个柱子
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos pillarBase = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_(),
                    center.m_123343_() + z
            );

            // 从砖环上方构建柱子
            for (int y = 0; y < 4; y++) { // 4格高
                BlockPos pillarPos = pillarBase.m_6630_(y);
                level.m_7731_(pillarPos, Blocks.f_50609_.m_49966_(), 3);
            }
        }
    }

    /**
     * 生成石台地基
     */
    private void generateStonePlatform(ServerLevel level, BlockPos center, int radius) {
        // 在 Y 比基点低 1 格的位置生成圆形平面
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // A cell is inside the disc when x²+z² ≤ 25, so (3,4) and (5,0) are included.
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos groundPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() - 1, // 比基点低 1 格
                            center.m_123343_() + z
                    );

                    // 检查下方是否有房屋支撑方块
                    boolean shouldBuildSupport = false;
                    BlockPos belowPos = groundPos.m_7495_();
                    // Checks the blocks at y-2 and y-3 relative to the centre.
                    for (int i = 0; i < 2; i++) { // 检查最多 2 格
                        BlockPos checkPos = belowPos.m_6625_(i);
                        BlockState checkState = level.m_8055_(checkPos);
                        if (isHouseSupportBlock(checkState.m_60734_())) {
                            shouldBuildSupport = true;
                            break;
                        }
                    }

                    // 如果没有房屋支撑方块且下方不是固体，则构建到地面的支撑
                    if (!shouldBuildSupport && !level.m_8055_(groundPos.m_7495_()).m_280296_()) {
                        buildSupportToGround(level, groundPos);
                    } else if (shouldBuildSupport) {
                        // 即使有支撑块，也要生成到地面的支撑
                        buildSupportToGround(level, groundPos);
                    }

                    // 放置石台地基
                    level.m_7731_(groundPos, Blocks.f_50470_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * 清除石台上方的区域
     */
    private void clearAreaAbovePlatform(ServerLevel level, BlockPos center, int radius) {
        // 清除石台上方的区域（0到8格）
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = 0; y <= 8; y++) {
                    double distanceSq = x * x + z * z;
                    if (distanceSq <= radius * radius) {
                        BlockPos clearPos = new BlockPos(
                                center.m_123341_() + x,
                                center.m_123342_() + y,
                                center.m_123343_() + z
                        );

                        // 跳过保留方块，只清除其他方块
                        if (level.m_8055_(clearPos).m_60734_() != Blocks.f_50752_) {
                            level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * 在指定高度构建石台环（圆形）
     */
    private void buildStoneRing(ServerLevel level, BlockPos center, int radius, int height) {
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos ringPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() + height,
                    center.m_123343_() + z
            );

            level.m_7731_(ringPos, Blocks.f_50470_.m_49966_(), 3);
        }
    }

    /**
     * 在指定范围内构建玻璃环
     */
    private void buildGlassRings(ServerLevel level, BlockPos center, int radius, int startHeight, int endHeight) {
        for (int height = startHeight; height <= endHeight; height++) {
            for (int angle = 0; angle < 360; angle++) {
                double rad = Math.toRadians(angle);
                int x = (int) Math.round(radius * Math.cos(rad));
                int z = (int) Math.round(radius * Math.sin(rad));

                BlockPos glassPos = new BlockPos(
                        center.m_123341_() + x,
                        center.m_123342_() + height,
                        center.m_123343_() + z
                );

                level.m_7731_(glassPos, Blocks.f_50203_.m_49966_(), 3);
            }
        }
    }

    /**
     * 构建完全覆盖顶层的玻璃天花板
     */
    private void buildGlassCeiling(ServerLevel level, BlockPos center, int radius, int height) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos glassPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() + height,
                            center.m_123343_() + z
                    );

                    level.m_7731_(glassPos, Blocks.f_50203_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * 构建支撑到地面
     */
    private void buildSupportToGround(ServerLevel level, BlockPos startPos) {
        BlockPos currentPos = startPos.m_7495_(); // 从下方开始
        int maxDepth = 20; // 最大向下深度
        int depth = 0;

        // Stops after 20 blocks or at m_141937_() + 2, whichever comes first.
        while (currentPos.m_123342_() > level.m_141937_() + 1 && depth < maxDepth) {
            BlockState currentState = level.m_8055_(currentPos);

            // 遇到不是房屋支撑方块的固体地面时停止
            if ((depth >= 2 || !isHouseSupportBlock(currentState.m_60734_())) && currentState.m_280296_()
                    && !isHouseSupportBlock(currentState.m_60734_())) {
                break;
            }

            // 放置支撑方块
            level.m_7731_(currentPos, Blocks.f_50222_.m_49966_(), 3);

            currentPos = currentPos.m_7495_();
            depth++;
        }
    }

    /**
     * 在道路尽头生成一个新的 NeonCradle
     */
    private void spawnCradleAtRoadEnd() {
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos endPos = m_20183_().m_5484_(roadDirection, 50); // 50格距离

        // 创建一个新的 NeonCradle 实体
        NeonCradleEntity newCradle = (NeonCradleEntity) ((EntityType<?>) EntityRegister.NEON_CRADLE.get())
                .m_20615_(serverLevel);
        if (newCradle != null) {
            // 找到合适的高度放置
            BlockPos spawnPos = findSuitableSpawnHeight(serverLevel, endPos);

            newCradle.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            newCradle.setCurrentStage(1); // 从阶段1开始
            newCradle.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
            serverLevel.m_7967_(newCradle);
        }
    }

}
