package com.norlatix.lwwwwmod.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {
    /**
     * Set elsewhere; the lamp-pair spacing check and the choice of axis in getBranchDirection both
     * depend on whether it is NORTH/SOUTH or EAST/WEST.
     */
    private Direction roadDirection;
    /**
     * Keyed by each branch's start position, so a second branch with the same start replaces the
     * first one's progress.
     */
    private Map<BlockPos, BranchRoadData> activeBranches = new HashMap<>();
    private List<LampPair> lampPairs = new ArrayList<>();
    /**
     * Every branch piece is placed at this y, whatever the terrain at the branch position.
     */
    private int fixedRoadHeight = -1;

    // 侧向分支道路数据类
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

    private static final Block[] FROGLIGHT_COLORS = {
            Blocks.f_220859_,
            Blocks.f_220861_,
            Blocks.f_220860_
    };

    private static class LampPair {
        BlockPos leftLamp;
        BlockPos rightLamp;
        /**
         * Both counts start at 1 because a newly created pair already counts itself.
         */
        int leftConsecutiveCount;
        int rightConsecutiveCount;

        LampPair(BlockPos leftLamp, BlockPos rightLamp) {
            this.leftLamp = leftLamp;
            this.rightLamp = rightLamp;
            this.leftConsecutiveCount = 1;
            this.rightConsecutiveCount = 1;
        }
    }

    private static final Random RANDOM = new Random();

    /**
     * The result is signed and measured on x for EAST/WEST and on z otherwise. For example, a lamp
     * at x=105 against a reference x of 100 gives 5.
     */
    private int getPerpendicularOffset(BlockPos lampPos, Direction perpendicularDir) {
        BlockPos centerPos = m_20183_().m_7495_();
        if (perpendicularDir == Direction.EAST || perpendicularDir == Direction.WEST) {
            return lampPos.m_123341_() - centerPos.m_123341_();
        } else {
            return lampPos.m_123343_() - centerPos.m_123343_();
        }
    }

    /**
     * Only the left lamps are compared. For a NORTH/SOUTH road, left lamps at z=100 and z=110 with
     * x values one apart count as consecutive. At z=109, or with x values three apart, they do
     * not.
     */
    private boolean isConsecutiveLampPair(LampPair existingPair, BlockPos newLeftLamp, BlockPos newRightLamp, Direction perpendicularDir) {
        int dx = Math.abs(existingPair.leftLamp.m_123341_() - newLeftLamp.m_123341_());
        int dz = Math.abs(existingPair.leftLamp.m_123343_() - newLeftLamp.m_123343_());

        int distance = dx + dz;


        int expectedDistance = 10;

        if (roadDirection == Direction.NORTH || roadDirection == Direction.SOUTH) {
            return dz == expectedDistance && dx < 3;
        } else {
            return dx == expectedDistance && dz < 3;
        }
    }

    /**
     * Distance is |dx| + |dz| and y is ignored. A pair with dx=20 and dz=11 (sum 31) is dropped,
     * while a sum of exactly 30 is kept.
     */
    private void cleanupOldLampPairs(BlockPos currentLamp) {
        lampPairs.removeIf(pair -> {
            int distance = Math.abs(pair.leftLamp.m_123341_() - currentLamp.m_123341_()) +
                    Math.abs(pair.leftLamp.m_123343_() - currentLamp.m_123343_());
            return distance > 30;
        });
    }

    private void generateBranchRoad(ServerLevel level, BlockPos leftLamp, BlockPos rightLamp, Direction branchDirection, boolean isLeftSide) {
        int mainRoadHeight = fixedRoadHeight;

        BlockPos branchStart;
        if (isLeftSide) {
            // The start is taken 5 along roadDirection from whichever lamp the side selects.
            branchStart = leftLamp.m_5484_(roadDirection, 5);
        } else {
            branchStart = rightLamp.m_5484_(roadDirection, 5);
        }

        // The height comes only from fixedRoadHeight, not from the lamp's y.
        branchStart = new BlockPos(branchStart.m_123341_(), mainRoadHeight, branchStart.m_123343_());
        branchStart = branchStart.m_5484_(branchDirection.m_122424_(), 1);

        // The base row sits one step further back than branchStart, under where the branch meets
        // the main road.
        BlockPos extendedBasePos = branchStart.m_5484_(branchDirection.m_122424_(), 1);
        generateExtendedBranchBase(level, extendedBasePos, branchDirection);

        BranchRoadData branchData = new BranchRoadData(branchStart, branchDirection);
        // The branch is registered before the initial clearing runs.
        activeBranches.put(branchStart, branchData);

        performInitialBranchDestruction(level, branchStart, branchDirection);
    }

    private void generateExtendedBranchBase(ServerLevel level, BlockPos basePos, Direction branchDirection) {
        int branchRoadWidth = 2;
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        // Five columns, -2..2, centred on basePos.
        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos baseBlockPos = basePos.m_5484_(perpendicularDir, width);

            level.m_7731_(baseBlockPos, Blocks.f_50387_.m_49966_(), 3);

            BlockPos belowPos = baseBlockPos.m_7495_();
            // The block underneath is filled only when it is air or f_49990_, so existing solid
            // ground is left alone.
            if (level.m_8055_(belowPos).m_60795_() ||
                    level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }
        }
    }

    private void performInitialBranchDestruction(ServerLevel level, BlockPos startPos, Direction branchDirection) {
        BlockPos behindPos = startPos.m_5484_(branchDirection.m_122424_(), 1);

        destroyBlocksAboveBranchRoadOnly(level, behindPos, branchDirection);

        boolean isTunnel = detectBranchTunnelArea(level, behindPos, branchDirection);
        if (isTunnel) {
            buildSimpleBranchTunnel(level, behindPos, branchDirection);
        }
    }

    private void destroyBlocksAboveBranchRoadOnly(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int heightAboveRoad = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        // Seven columns (-3..3) by four layers (y+1..y+4). The road level itself is never touched,
        // and f_50752_ blocks are skipped.
        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                if (level.m_8055_(destroyPos).m_60734_() == Blocks.f_50752_) {
                    continue;
                }

                level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private Direction calculateBranchDirection(BlockPos branchCenter) {
        BlockPos mainRoadCenter = m_20183_();

        int dx = branchCenter.m_123341_() - mainRoadCenter.m_123341_();
        int dz = branchCenter.m_123343_() - mainRoadCenter.m_123343_();

        // When |dx| equals |dz| the z axis wins, so a branch centre equal to the entity position
        // gives NORTH.
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        } else {
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }

    private Direction getBranchDirection(Direction perpendicularDir) {
        if (roadDirection == Direction.NORTH || roadDirection == Direction.SOUTH) {
            // Any input other than EAST (or NORTH) falls to the opposite side, so callers are
            // expected to pass a perpendicular direction.
            return perpendicularDir == Direction.EAST ? Direction.EAST : Direction.WEST;
        } else {
            return perpendicularDir == Direction.NORTH ? Direction.NORTH : Direction.SOUTH;
        }
    }

    private void generateBranchRoadSegment(BranchRoadData branchData) {
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        int progress = branchData.progress;
        BlockPos segmentCenter = branchData.startPos.m_5484_(branchData.direction, progress);

        BlockPos targetHeightPos = findSmoothBranchRoadHeight(serverLevel, segmentCenter, branchData);

        // Clearing runs first and only reaches ±3 columns and y+1..y+4. The tunnel test samples ±4
        // and y+5, so clearing does not change its result. The tunnel ceiling at y+4 is placed
        // afterwards, so it is not erased.
        destroyBlocksAboveBranchRoadOnly(serverLevel, targetHeightPos, branchData.direction);

        boolean isTunnel = detectBranchTunnelArea(serverLevel, targetHeightPos, branchData.direction);
        if (isTunnel) {
            buildSimpleBranchTunnel(serverLevel, targetHeightPos, branchData.direction);
        }

        // The surface must come before supports and lamps: both look for the f_50387_ that the
        // surface step lays below the road and on the ±3 strips.
        generateBranchRoadSurface(serverLevel, targetHeightPos, branchData.direction);

        // Supports are built when progress is 0, 3, 6, and so on.
        buildBranchRoadSupports(serverLevel, targetHeightPos, branchData.direction, progress);

        // Lamps appear only at step 5 of a branch.
        if (progress == 5) {
            generateBranchRoadLamps(serverLevel, targetHeightPos, branchData.direction);
        }
    }

    private void generateBranchRoadLamps(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);
        int branchRoadWidth = 2;

        // ±3 matches the f_50387_ strips placed by generateBranchRoadSurface. Anywhere else
        // generateSmallLamp does nothing.
        BlockPos leftLampBase = roadPos.m_5484_(perpendicularDir, -branchRoadWidth - 1);
        generateSmallLamp(level, leftLampBase);

        BlockPos rightLampBase = roadPos.m_5484_(perpendicularDir, branchRoadWidth + 1);
        generateSmallLamp(level, rightLampBase);
    }

    private void generateSmallLamp(ServerLevel level, BlockPos basePos) {
        // Without an f_50387_ base, no fence or lantern is placed.
        if (level.m_8055_(basePos).m_60734_() != Blocks.f_50387_) {
            return;
        }

        BlockPos fencePos = basePos.m_7494_();
        level.m_7731_(fencePos, Blocks.f_50132_.m_49966_(), 3);

        BlockPos lanternPos = fencePos.m_7494_();
        BlockState lanternState = Blocks.f_50681_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, false);
        level.m_7731_(lanternPos, lanternState, 3);
    }

    private BlockPos findSmoothBranchRoadHeight(ServerLevel level, BlockPos centerPos, BranchRoadData branchData) {
        return new BlockPos(centerPos.m_123341_(), fixedRoadHeight, centerPos.m_123343_());
    }

    private void destroyBlocksAboveBranchRoad(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int heightAboveRoad = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                if (level.m_8055_(destroyPos).m_60734_() == Blocks.f_50752_) {
                    continue;
                }

                level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private boolean detectBranchTunnelArea(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int tunnelHeight = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);
        int solidCount = 0;
        int sampleCount = 0;

        BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -branchRoadWidth - 1);
        solidCount += checkVerticalWall(level, leftEdge, tunnelHeight);
        sampleCount += tunnelHeight;

        BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, branchRoadWidth + 1);
        solidCount += checkVerticalWall(level, rightEdge, tunnelHeight);
        sampleCount += tunnelHeight;

        BlockPos topCenter = roadPos.m_6630_(tunnelHeight + 1);
        solidCount += checkHorizontalCeiling(level, topCenter, branchRoadWidth + 2);
        sampleCount += (branchRoadWidth + 2);

        // The sample count is always 4 + 4 + 5 = 13. A ratio above 0.6 needs at least 8 solid
        // samples (8/13 ≈ 0.62), since 7/13 ≈ 0.54 fails.
        double solidRatio = (double) solidCount / sampleCount;
        return solidRatio > 0.6;
    }

    private void buildSimpleBranchTunnel(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int tunnelHeight = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        // side takes only -1 and 1, giving walls at ±4 just outside the cleared ±3 band, at
        // y+0..y+3.
        for (int side = -1; side <= 1; side += 2) {
            BlockPos wallPos = roadPos.m_5484_(perpendicularDir, (branchRoadWidth + 1) * side);
            for (int y = 0; y < tunnelHeight; y++) {
                level.m_7731_(wallPos.m_6630_(y), Blocks.f_50222_.m_49966_(), 3);
            }
        }

        BlockPos ceilingPos = roadPos.m_6630_(tunnelHeight);
        // The ceiling spans 9 blocks (-4..4) so it caps both walls.
        for (int w = -(branchRoadWidth + 1); w <= (branchRoadWidth + 1); w++) {
            level.m_7731_(ceilingPos.m_5484_(perpendicularDir, w), Blocks.f_50470_.m_49966_(), 3);
        }
    }

    private void generateBranchRoadSurface(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 2;
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        // The road surface is five blocks wide (-2..2).
        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos surfacePos = roadPos.m_5484_(perpendicularDir, width);
            level.m_7731_(surfacePos, Blocks.f_50470_.m_49966_(), 3);

            BlockPos belowPos = surfacePos.m_7495_();
            if (level.m_8055_(belowPos).m_60795_() ||
                    level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }
        }

        for (int side = -1; side <= 1; side += 2) {
            BlockPos stripPos = roadPos.m_5484_(perpendicularDir, (branchRoadWidth + 1) * side);
            level.m_7731_(stripPos, Blocks.f_50387_.m_49966_(), 3);
        }
    }

    private void buildBranchRoadSupports(ServerLevel level, BlockPos roadPos, Direction branchDirection, int progress) {
        if (progress % 3 == 0) {
            Direction perpendicularDir = getPerpendicularDirection(branchDirection);

            // width steps by 4, so only the two edge columns -2 and 2 get supports.
            for (int width = -2; width <= 2; width += 4) {
                BlockPos supportPos = roadPos.m_5484_(perpendicularDir, width);
                BlockPos supportCheckPos = supportPos.m_7495_();

                buildBranchSupportPillarIfNeeded(level, supportCheckPos, branchDirection);
            }
        }
    }

    private void buildBranchSupportPillarIfNeeded(ServerLevel level, BlockPos supportCheckPos, Direction branchDirection) {
        // A support is built only under a surface that was filled with f_50387_, i.e. where the
        // ground below was air or f_49990_.
        if (level.m_8055_(supportCheckPos).m_60734_() != Blocks.f_50387_) {
            return;
        }

        BlockPos belowPos = supportCheckPos.m_7495_();
        if (level.m_8055_(belowPos).m_60795_() ||
                level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {

            BlockPos pillarTopPos = belowPos;

            BlockPos groundPos = findGroundLevel(level, belowPos);

            // The fill runs from one above groundPos up to, but not including, pillarTop. If the
            // ground is at or above pillarTop, no blocks are placed.
            for (int y = groundPos.m_123342_() + 1; y < pillarTopPos.m_123342_(); y++) {
                BlockPos pillarPos = new BlockPos(supportCheckPos.m_123341_(), y, supportCheckPos.m_123343_());
                level.m_7731_(pillarPos, Blocks.f_50222_.m_49966_(), 3);
            }

            // The pillar top is set inside this call, together with the stairs.
            buildBranchInvertedStairsAroundPillar(level, pillarTopPos, branchDirection);
        }
    }

    private void buildBranchInvertedStairsAroundPillar(ServerLevel level, BlockPos pillarTop, Direction branchDirection) {
        level.m_7731_(pillarTop, Blocks.f_50222_.m_49966_(), 3);

        // Stairs placed with Half.TOP sit upside down under the road. The front one faces back
        // toward the pillar and the back one faces forward.
        BlockState invertedStairs = Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56842_, Half.TOP);

        BlockPos frontPos = pillarTop.m_121945_(branchDirection);
        if (level.m_8055_(frontPos).m_60795_() || level.m_8055_(frontPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(frontPos, invertedStairs
                    .m_61124_(StairBlock.f_56841_, branchDirection.m_122424_()), 3);
        }

        BlockPos backPos = pillarTop.m_121945_(branchDirection.m_122424_());
        if (level.m_8055_(backPos).m_60795_() || level.m_8055_(backPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(backPos, invertedStairs
                    .m_61124_(StairBlock.f_56841_, branchDirection), 3);
        }
    }

    private void generateBranchEndStructure(ServerLevel level, BranchRoadData branchData) {
        // The structure centre is 15 along the branch from its start.
        BlockPos endPos = branchData.startPos.m_5484_(branchData.direction, 15);
        endPos = endPos.m_7494_();

        generatePinkGlassStructure(level, endPos, branchData.direction);

        spawnVillagerAtBranchEnd(level, endPos);
    }

    private void generatePinkGlassStructure(ServerLevel level, BlockPos centerPos, Direction branchDirection) {
        int radius = 5;

        // One colour is picked per structure and used for the whole ring.
        Block froglightColor = FROGLIGHT_COLORS[RANDOM.nextInt(FROGLIGHT_COLORS.length)];

        // The steps run in this order. Later layers overwrite earlier ones at shared positions.
        generateStonePlatform(level, centerPos, radius);

        clearAreaAbovePlatform(level, centerPos, radius);

        generateFroglightRing(level, centerPos, radius, froglightColor);

        buildBlueGlassPillars(level, centerPos, radius);

        buildStoneRing(level, centerPos, radius, 4);

        buildPinkGlassRings(level, centerPos, radius, 5, 7);

        buildPinkGlassCeiling(level, centerPos, radius, 8);

        addBranchInteriorDecorations(level, centerPos, branchDirection);
    }

    private void generateFroglightRing(ServerLevel level, BlockPos center, int radius, Block froglightBlock) {
        // 72 samples at 5° steps on radius 5. Neighbouring angles round to the same block, so
        // positions are written more than once.
        for (int angle = 0; angle < 360; angle += 5) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos froglightPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() - 1,
                    center.m_123343_() + z
            );

            level.m_7731_(froglightPos, froglightBlock.m_49966_(), 3);
        }
    }

    private void buildBlueGlassPillars(ServerLevel level, BlockPos center, int radius) {
        for (int angle = 0; angle < 360; angle += 5) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos pillarBase = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_(),
                    center.m_123343_() + z
            );

            // The pillars sit on the same rounded ring as the froglights, at y+0..y+3. The stone
            // ring is at 4, glass at 5..7 and the ceiling at 8, so the wall is continuous from y-1
            // to y+8.
            for (int y = 0; y < 4; y++) {
                BlockPos pillarPos = pillarBase.m_6630_(y);
                level.m_7731_(pillarPos, Blocks.f_50211_.m_49966_(), 3);
            }
        }
    }

    private void buildPinkGlassRings(ServerLevel level, BlockPos center, int radius, int startHeight, int endHeight) {
        for (int height = startHeight; height <= endHeight; height++) {
            // 1° steps give 360 samples per layer. Duplicate positions are just rewritten.
            for (int angle = 0; angle < 360; angle++) {
                double rad = Math.toRadians(angle);
                int x = (int) Math.round(radius * Math.cos(rad));
                int z = (int) Math.round(radius * Math.sin(rad));

                BlockPos glassPos = new BlockPos(
                        center.m_123341_() + x,
                        center.m_123342_() + height,
                        center.m_123343_() + z
                );

                level.m_7731_(glassPos, Blocks.f_50206_.m_49966_(), 3);
            }
        }
    }

    private void buildPinkGlassCeiling(ServerLevel level, BlockPos center, int radius, int height) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                // A filled disc with x² + z² ≤ 25. (3,4) is inside and (4,4)=32 is outside, giving
                // 81 blocks.
                if (distanceSq <= radius * radius) {
                    BlockPos glassPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() + height,
                            center.m_123343_() + z
                    );
                    level.m_7731_(glassPos, Blocks.f_50206_.m_49966_(), 3);
                }
            }
        }
    }

    private void addBranchInteriorDecorations(ServerLevel level, BlockPos centerPos, Direction branchDirection) {
        Direction front = branchDirection;
        Direction back = branchDirection.m_122424_();
        Direction right = front.m_122427_();
        Direction left = front.m_122428_();

        int height = centerPos.m_123342_();

        BlockPos bedPos = centerPos
                .m_5484_(front, 2)
                .m_5484_(right, 3);
        placePinkBed(level, bedPos, front);

        BlockPos workstationPos = centerPos
                .m_5484_(front, 3)
                .m_5484_(left, 2);
        placeRandomWorkstation(level, workstationPos, front);

        BlockPos doorPos = centerPos
                .m_5484_(back, 5);
        // The door sits 5 back, on the ring radius, so it replaces part of the wall.
        placeDarkOakDoor(level, doorPos, front);

        BlockPos chestPos = centerPos
                .m_5484_(left, 4);
        // Four to the left lies inside the radius-5 wall, and the chest faces right, toward the
        // centre.
        placeChestWithLootTable(level, chestPos, right);
    }

    private void placeChestWithLootTable(ServerLevel level, BlockPos pos, Direction direction) {
        // Placement happens only over air or f_50211_, so a chest may replace a ring pillar block.
        // Any other block skips the chest.
        if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60734_() == Blocks.f_50211_) {
            BlockState chestState = Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_, direction);
            level.m_7731_(pos, chestState, 3);

            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof ChestBlockEntity chestBlockEntity) {
                // The loot table is seeded from the level's random source, so each chest rolls its
                // own contents.
                chestBlockEntity.m_59626_(
                        new ResourceLocation("lwwwwmod", "chests/neon_cradle_branch"),
                        level.m_213780_().m_188505_()
                );
                chestBlockEntity.m_6596_();
            }
        }
    }

}
