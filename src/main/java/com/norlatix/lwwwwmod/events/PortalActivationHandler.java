/*
 * Turns a rectangle of frame blocks around a hurt villager into a portal. When a Villager is hurt
 * and isWater holds somewhere in the 3x3 patch around its block position, the handler looks for a
 * closed ring of blocks passing isCryingObsidian. It tries a flat ring at the villager's y, then
 * an upright ring through its x, then one through its z; each is found by scanning outward from
 * the villager for the four edges and then checking every edge block. A found frame is kept only
 * if all interior cells pass isWater, and activatePortal then spawns a LightningBolt at the frame
 * centre and writes RED_PORTAL_BLOCK into every interior cell that still passes isWater.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The subscriber method is non-static, so events reach it only after an instance of this class is
 * registered on a Forge event bus.
 */
public class PortalActivationHandler {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Caps the outward bound scans: findFrameBoundHorizontal takes up to MAX_FRAME_SIZE * 2 = 32
     * steps per direction, and findVerticalBound up to 16.
     */
    private static final int MAX_FRAME_SIZE = 16;
    /**
     * Each interior span must be at least 2 cells, so the smallest accepted frame is 4 by 4 blocks
     * including its edges.
     */
    private static final int MIN_INNER_SIZE = 2;

    @SubscribeEvent
    public void onVillagerHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Villager villager) {
            Level level = villager.m_9236_();

            // Returns early unless m_5776_ is false and m_46472_ equals Level.f_46428_; only past
            // this guard is the ServerLevel cast in the activatePortal call reached.
            if (level.m_5776_() || level.m_46472_() != Level.f_46428_) {
                return;
            }

            BlockPos pos = villager.m_20183_();
            LOGGER.info("检测到主世界村民受伤事件，位置: {}", pos);

            // The frame search runs only when the villager stands in or beside a cell that passes
            // isWater.
            if (isInWaterOrAdjacent(level, villager)) {
                LOGGER.info("村民在水中，开始查找传送门框架");

                // Shapes are tried in a fixed order: horizontal, then upright at the villager's x,
                // then upright at its z. A later finder runs only when the previous one gave null
                // or an invalid frame, so a horizontal frame wins if several fit.
                PortalFrame frame = findHorizontalPortalFrame(level, pos);

                if (frame == null || !frame.isValid()) {
                    LOGGER.info("未找到水平框架，尝试垂直框架(X轴)");
                    frame = findVerticalPortalFrameX(level, pos);
                }

                if (frame == null || !frame.isValid()) {
                    LOGGER.info("未找到垂直框架(X轴)，尝试垂直框架(Z轴)");
                    frame = findVerticalPortalFrameZ(level, pos);
                }

                if (frame != null && frame.isValid()) {
                    LOGGER.info("找到有效传送门框架: 类型={}, 内部尺寸 {}x{}",
                            frame.type, frame.innerWidth, frame.innerHeight);

                    // Activation needs every interior cell to pass isWater; a single failing cell
                    // leaves the frame inactive.
                    if (isFrameFilledWithWater(level, frame)) {
                        LOGGER.info("框架内部被水填满，激活传送门");
                        activatePortal((ServerLevel) level, frame);
                    } else {
                        LOGGER.info("框架内部未被水填满，无法激活传送门");
                    }
                } else {
                    LOGGER.info("未找到有效传送门框架");
                }
            }
        }
    }

    /**
     * 检查框架内部是否全部为水
     */
    private boolean isFrameFilledWithWater(Level level, PortalFrame frame) {
        // Counts interior cells and those passing isWater over the same per-type ranges that
        // activatePortal later fills; the bounds are exclusive, so edge blocks are never counted.
        int totalBlocks = 0;
        int waterBlocks = 0;

        // An unrecognised type runs none of the loops, leaving totalBlocks at 0.
        if (frame.type.equals("HORIZONTAL")) {
            // 水平框架：内部是 (minX+1, minY, minZ+1) 到 (maxX-1, maxY, maxZ-1)
            for (int x = frame.minX + 1; x < frame.maxX; x++) {
                for (int z = frame.minZ + 1; z < frame.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, frame.minY, z);
                    totalBlocks++;
                    if (isWater(level, pos)) {
                        waterBlocks++;
                    }
                }
            }
        } else if (frame.type.equals("VERTICAL_X")) {
            // 垂直框架(X方向)：内部是 (frame.minX, minY+1, minZ+1) 到 (frame.minX, maxY-1, maxZ-1)

            for (int y = frame.minY + 1; y < frame.maxY; y++) {  // 从 minY+1 到 maxY-1
                for (int z = frame.minZ + 1; z < frame.maxZ; z++) {  // 从 minZ+1 到 maxZ-1
                    BlockPos pos = new BlockPos(frame.minX, y, z);
                    totalBlocks++;
                    if (isWater(level, pos)) {
                        waterBlocks++;
                    }
                }
            }
        } else if (frame.type.equals("VERTICAL_Z")) {
            // 垂直框架(Z方向)：内部是 (minX+1, minY+1, minZ) 到 (maxX-1, maxY-1, minZ)

            for (int x = frame.minX + 1; x < frame.maxX; x++) {  // 从 minX+1 到 maxX-1
                for (int y = frame.minY + 1; y < frame.maxY; y++) {  // 从 minY+1 到 maxY-1
                    BlockPos pos = new BlockPos(x, y, frame.minZ);
                    totalBlocks++;
                    if (isWater(level, pos)) {
                        waterBlocks++;
                    }
                }
            }
        }

        // The totalBlocks > 0 test makes an empty interior report not filled rather than vacuously
        // full; for a 3 by 2 interior, 6 of 6 passing cells gives true and 5 of 6 gives false.
        boolean isFilled = totalBlocks > 0 && waterBlocks == totalBlocks;
        LOGGER.debug("框架内部水填充情况: {}/{} 个方块是水", waterBlocks, totalBlocks);
        return isFilled;
    }

    /**
     * A cell passes when the block of its state from m_8055_ is Blocks.f_49990_, or otherwise when
     * its fluid state's m_76152_ equals Fluids.f_76193_ or Fluids.f_76192_; a block match returns
     * before the fluid lookup.
     */
    private boolean isWater(Level level, BlockPos pos) {
        BlockState blockState = level.m_8055_(pos);

        // 检查方块是否是水方块
        if (blockState.m_60734_() == Blocks.f_49990_) {
            return true;
        }

        // 检查流体状态
        FluidState fluidState = level.m_6425_(pos);
        return fluidState.m_76152_() == Fluids.f_76193_ || fluidState.m_76152_() == Fluids.f_76192_;
    }

    /**
     * Checks the nine positions produced by m_7918_ for x and z each in -1..1 with 0 as the middle
     * argument, returning on the first that passes isWater, so one qualifying neighbour is enough.
     */
    private boolean isInWaterOrAdjacent(Level level, Villager villager) {
        BlockPos pos = villager.m_20183_();

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos checkPos = pos.m_7918_(x, 0, z);
                if (isWater(level, checkPos)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The ring must lie in the villager's own layer: all four bounds come from scans starting at
     * the villager's position, and y becomes both minY and maxY.
     */
    private PortalFrame findHorizontalPortalFrame(Level level, BlockPos center) {
        int y = center.m_123342_();
        LOGGER.debug("在Y层: {} 查找水平框架", y);

        int minX = findFrameBoundHorizontal(level, center, Direction.WEST);
        int maxX = findFrameBoundHorizontal(level, center, Direction.EAST);
        int minZ = findFrameBoundHorizontal(level, center, Direction.NORTH);
        int maxZ = findFrameBoundHorizontal(level, center, Direction.SOUTH);

        // A sentinel from findFrameBoundHorizontal means no frame block was met in that direction,
        // so no frame exists here.
        if (minX == Integer.MAX_VALUE || maxX == Integer.MIN_VALUE ||
                minZ == Integer.MAX_VALUE || maxZ == Integer.MIN_VALUE) {
            return null;
        }

        // The bounds only say where each scan found blocks; the edge check confirms a closed ring
        // and enforces MIN_INNER_SIZE.
        if (!validateHorizontalFrame(level, minX, maxX, minZ, maxZ, y)) {
            return null;
        }

        PortalFrame frame = new PortalFrame();
        frame.type = "HORIZONTAL";
        frame.minX = minX;
        frame.maxX = maxX;
        frame.minY = y;
        frame.maxY = y;
        frame.minZ = minZ;
        frame.maxZ = maxZ;
        // Inner spans exclude the two edge columns: minX = 0 and maxX = 4 give (4 - 0) - 1 = 3
        // interior cells, x = 1 to 3.
        frame.innerWidth = (maxX - minX) - 1;
        frame.innerHeight = (maxZ - minZ) - 1;

        return frame;
    }

    /**
     * Walks from start one step at a time along dir via m_121945_, remembering the coordinate of
     * the last frame block seen. Cells before the first frame block are skipped, and the first
     * non-frame cell after a run stops the walk, so the nearest run decides the bound and its
     * farthest block is returned. Example, moving west from x = 3 with a frame block only at x =
     * 0: x = 2 and 1 are skipped, 0 is recorded, x = -1 ends the walk, and 0 is returned.
     */
    private int findFrameBoundHorizontal(Level level, BlockPos start, Direction dir) {
        BlockPos current = start;
        // The coordinate is chosen by comparing m_122434_ with Direction.Axis.X; for any other
        // direction m_123343_ is used, the accessor getCoordinate uses for Z.
        int lastCryingObsidian = dir.m_122434_() == Direction.Axis.X ? start.m_123341_() : start.m_123343_();
        boolean foundAny = false;
        boolean inFrame = false;

        // With no frame block within these 32 steps, the sentinel below is returned.
        for (int i = 0; i < MAX_FRAME_SIZE * 2; i++) {
            current = current.m_121945_(dir);
            boolean isCrying = isCryingObsidian(level, current);

            if (isCrying) {
                lastCryingObsidian = dir.m_122434_() == Direction.Axis.X ? current.m_123341_() : current.m_123343_();
                foundAny = true;
                inFrame = true;
            } else if (inFrame) {
                break;
            }
        }

        if (foundAny) {
            return lastCryingObsidian;
        }

        // The sentinel depends on m_122421_: MIN_VALUE when it is POSITIVE, MAX_VALUE otherwise.
        // Callers test their max-side results for MIN_VALUE and their min-side results for
        // MAX_VALUE.
        return dir.m_122421_() == Direction.AxisDirection.POSITIVE ?
                Integer.MIN_VALUE : Integer.MAX_VALUE;
    }

    /**
     * Checks each edge between its corners; the loops are exclusive, so the four corner positions
     * are never inspected and may hold any block. The size is tested only after all four edges
     * pass.
     */
    private boolean validateHorizontalFrame(Level level, int minX, int maxX, int minZ, int maxZ, int y) {
        for (int x = minX + 1; x < maxX; x++) {
            if (!isCryingObsidian(level, new BlockPos(x, y, minZ))) {
                return false;
            }
        }

        for (int x = minX + 1; x < maxX; x++) {
            if (!isCryingObsidian(level, new BlockPos(x, y, maxZ))) {
                return false;
            }
        }

        for (int z = minZ + 1; z < maxZ; z++) {
            if (!isCryingObsidian(level, new BlockPos(minX, y, z))) {
                return false;
            }
        }

        for (int z = minZ + 1; z < maxZ; z++) {
            if (!isCryingObsidian(level, new BlockPos(maxX, y, z))) {
                return false;
            }
        }

        int innerWidth = (maxX - minX) - 1;
        int innerHeight = (maxZ - minZ) - 1;

        LOGGER.debug("水平框架内部尺寸: {}x{}", innerWidth, innerHeight);
        // Rejects interiors under 2 cells on either axis: bounds 0 and 3 give (3 - 0) - 1 = 2 and
        // are accepted, while 0 and 2 give 1 and are rejected.
        return innerWidth >= MIN_INNER_SIZE && innerHeight >= MIN_INNER_SIZE;
    }

    /**
     * The upright ring must contain the villager's x column. Its bounds come from
     * findVerticalBound along y and z, whose scans stop after MAX_FRAME_SIZE steps rather than
     * twice that.
     */
    private PortalFrame findVerticalPortalFrameX(Level level, BlockPos center) {
        int fixedX = center.m_123341_();
        LOGGER.debug("在X={} 查找垂直框架(X轴方向)", fixedX);

        int minY = findVerticalBound(level, center, Direction.DOWN, Direction.Axis.Y);
        int maxY = findVerticalBound(level, center, Direction.UP, Direction.Axis.Y);
        int minZ = findVerticalBound(level, center, Direction.NORTH, Direction.Axis.Z);
        int maxZ = findVerticalBound(level, center, Direction.SOUTH, Direction.Axis.Z);

        if (minY == Integer.MAX_VALUE || maxY == Integer.MIN_VALUE ||
                minZ == Integer.MAX_VALUE || maxZ == Integer.MIN_VALUE) {
            return null;
        }

        if (!validateVerticalFrameX(level, fixedX, minY, maxY, minZ, maxZ)) {
            return null;
        }

        PortalFrame frame = new PortalFrame();
        frame.type = "VERTICAL_X";
        frame.minX = fixedX;
        frame.maxX = fixedX;
        frame.minY = minY;
        frame.maxY = maxY;
        frame.minZ = minZ;
        frame.maxZ = maxZ;
        // For this type innerWidth is the y span and innerHeight the z span; isValid tests both
        // against the same minimum.
        frame.innerWidth = (maxY - minY) - 1;
        frame.innerHeight = (maxZ - minZ) - 1;

        LOGGER.info("找到垂直框架(X轴): Y范围[{}, {}], Z范围[{}, {}], 内部尺寸 {}x{}",
                minY, maxY, minZ, maxZ, frame.innerWidth, frame.innerHeight);

        return frame;
    }

    /**
     * Same exclusive edge walk as validateHorizontalFrame, in the plane at fixed x: the minY and
     * maxY rows along z, then the minZ and maxZ columns along y, with corners not inspected.
     */
    private boolean validateVerticalFrameX(Level level, int x, int minY, int maxY, int minZ, int maxZ) {
        for (int z = minZ + 1; z < maxZ; z++) {
            if (!isCryingObsidian(level, new BlockPos(x, minY, z))) {
                return false;
            }
        }

        for (int z = minZ + 1; z < maxZ; z++) {
            if (!isCryingObsidian(level, new BlockPos(x, maxY, z))) {
                return false;
            }
        }

        for (int y = minY + 1; y < maxY; y++) {
            if (!isCryingObsidian(level, new BlockPos(x, y, minZ))) {
                return false;
            }
        }

        for (int y = minY + 1; y < maxY; y++) {
            if (!isCryingObsidian(level, new BlockPos(x, y, maxZ))) {
                return false;
            }
        }

        int innerWidth = (maxY - minY) - 1;
        int innerHeight = (maxZ - minZ) - 1;

        return innerWidth >= MIN_INNER_SIZE && innerHeight >= MIN_INNER_SIZE;
    }

    /**
     * Mirror of findVerticalPortalFrameX in the plane through the villager's z, with the x span as
     * innerWidth and the y span as innerHeight.
     */
    private PortalFrame findVerticalPortalFrameZ(Level level, BlockPos center) {
        int fixedZ = center.m_123343_();
        LOGGER.debug("在Z={} 查找垂直框架(Z轴方向)", fixedZ);

        int minX = findVerticalBound(level, center, Direction.WEST, Direction.Axis.X);
        int maxX = findVerticalBound(level, center, Direction.EAST, Direction.Axis.X);
        int minY = findVerticalBound(level, center, Direction.DOWN, Direction.Axis.Y);
        int maxY = findVerticalBound(level, center, Direction.UP, Direction.Axis.Y);

        if (minX == Integer.MAX_VALUE || maxX == Integer.MIN_VALUE ||
                minY == Integer.MAX_VALUE || maxY == Integer.MIN_VALUE) {
            return null;
        }

        if (!validateVerticalFrameZ(level, minX, maxX, minY, maxY, fixedZ)) {
            return null;
        }

        PortalFrame frame = new PortalFrame();
        frame.type = "VERTICAL_Z";
        frame.minX = minX;
        frame.maxX = maxX;
        frame.minY = minY;
        frame.maxY = maxY;
        frame.minZ = fixedZ;
        frame.maxZ = fixedZ;
        frame.innerWidth = (maxX - minX) - 1;
        frame.innerHeight = (maxY - minY) - 1;

        LOGGER.info("找到垂直框架(Z轴): X范围[{}, {}], Y范围[{}, {}], 内部尺寸 {}x{}",
                minX, maxX, minY, maxY, frame.innerWidth, frame.innerHeight);

        return frame;
    }

    /**
     * Edge walk at fixed z over the x rows at minY and maxY and the y columns at minX and maxX,
     * excluding corners, followed by the MIN_INNER_SIZE test.
     */
    private boolean validateVerticalFrameZ(Level level, int minX, int maxX, int minY, int maxY, int z) {
        for (int x = minX + 1; x < maxX; x++) {
            if (!isCryingObsidian(level, new BlockPos(x, minY, z))) {
                return false;
            }
        }

        for (int x = minX + 1; x < maxX; x++) {
            if (!isCryingObsidian(level, new BlockPos(x, maxY, z))) {
                return false;
            }
        }

        for (int y = minY + 1; y < maxY; y++) {
            if (!isCryingObsidian(level, new BlockPos(minX, y, z))) {
                return false;
            }
        }

        for (int y = minY + 1; y < maxY; y++) {
            if (!isCryingObsidian(level, new BlockPos(maxX, y, z))) {
                return false;
            }
        }

        int innerWidth = (maxX - minX) - 1;
        int innerHeight = (maxY - minY) - 1;

        return innerWidth >= MIN_INNER_SIZE && innerHeight >= MIN_INNER_SIZE;
    }

    /**
     * Same run-tracking walk as findFrameBoundHorizontal, but the coordinate is read through
     * getCoordinate for the given axis and the walk is capped at 16 steps. The caller must pass
     * the axis that dir moves along; otherwise the returned value is a coordinate that never
     * changes during the walk.
     */
    private int findVerticalBound(Level level, BlockPos start, Direction dir, Direction.Axis axis) {
        BlockPos current = start;
        int lastCoordinate = getCoordinate(start, axis);
        boolean foundAny = false;
        boolean inFrame = false;

        for (int i = 0; i < MAX_FRAME_SIZE; i++) {
            current = current.m_121945_(dir);
            boolean isCrying = isCryingObsidian(level, current);

            if (isCrying) {
                lastCoordinate = getCoordinate(current, axis);
                foundAny = true;
                inFrame = true;
            } else if (inFrame) {
                break;
            }
        }

        if (foundAny) {
            return lastCoordinate;
        }

        return dir.m_122421_() == Direction.AxisDirection.POSITIVE ?
                Integer.MIN_VALUE : Integer.MAX_VALUE;
    }

    /**
     * The switch covers all three Direction.Axis constants, so no default branch is needed.
     */
    private int getCoordinate(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.m_123341_();
            case Y -> pos.m_123342_();
            case Z -> pos.m_123343_();
        };
    }

    /**
     * Frame blocks are those whose block, taken with m_60734_ from the state at pos, is
     * Blocks.f_50723_, whatever the rest of the state.
     */
    private boolean isCryingObsidian(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60734_() == Blocks.f_50723_;
    }

    private void activatePortal(ServerLevel level, PortalFrame frame) {
        // 在框架中心生成闪电
        double centerX, centerY, centerZ;

        // Centre coordinates add 0.5 to the midpoint of the bounds on the two spanning axes: minX
        // = 0 and maxX = 4 give (0 + 4) / 2.0 + 0.5 = 2.5. The fixed axis keeps the raw frame
        // coordinate without the 0.5.
        if (frame.type.equals("HORIZONTAL")) {
            // 水平框架：X和Z轴中心
            centerX = (frame.minX + frame.maxX) / 2.0 + 0.5;
            centerY = frame.minY;  // 使用框架的Y坐标
            centerZ = (frame.minZ + frame.maxZ) / 2.0 + 0.5;
        } else if (frame.type.equals("VERTICAL_X")) {
            // 垂直框架(X轴方向)：Y和Z轴中心
            centerX = frame.minX;  // 框架的X坐标
            centerY = (frame.minY + frame.maxY) / 2.0 + 0.5;  // Y轴中心
            centerZ = (frame.minZ + frame.maxZ) / 2.0 + 0.5;  // Z轴中心
        } else { // VERTICAL_Z
            // 垂直框架(Z轴方向)：X和Y轴中心
            centerX = (frame.minX + frame.maxX) / 2.0 + 0.5;  // X轴中心
            centerY = (frame.minY + frame.maxY) / 2.0 + 0.5;  // Y轴中心
            centerZ = frame.minZ;  // 框架的Z坐标
        }

        // The bolt is built with EntityType.f_20465_, given the centre through m_6034_ and handed
        // to m_7967_ before any block is changed.
        LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
        lightning.m_6034_(centerX, centerY, centerZ);
        level.m_7967_(lightning);

        LOGGER.info("在框架中心生成闪电: ({}, {}, {})", centerX, centerY, centerZ);

        int replacedBlocks = 0;

        // Replacement re-tests isWater cell by cell over the same interior ranges as
        // isFrameFilledWithWater, so only cells passing it now become RED_PORTAL_BLOCK, and
        // replacedBlocks counts them.
        if (frame.type.equals("HORIZONTAL")) {
            for (int x = frame.minX + 1; x < frame.maxX; x++) {
                for (int z = frame.minZ + 1; z < frame.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, frame.minY, z);

                    if (isWater(level, pos)) {
                        // Each write uses the state from m_49966_ with flag value 3.
                        level.m_7731_(pos, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
                        replacedBlocks++;
                    }
                }
            }
        } else if (frame.type.equals("VERTICAL_X")) {
            for (int y = frame.minY + 1; y < frame.maxY; y++) {
                for (int z = frame.minZ + 1; z < frame.maxZ; z++) {
                    BlockPos pos = new BlockPos(frame.minX, y, z);

                    if (isWater(level, pos)) {
                        level.m_7731_(pos, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
                        replacedBlocks++;
                    }
                }
            }
        } else if (frame.type.equals("VERTICAL_Z")) {
            for (int x = frame.minX + 1; x < frame.maxX; x++) {
                for (int y = frame.minY + 1; y < frame.maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, frame.minZ);

                    if (isWater(level, pos)) {
                        level.m_7731_(pos, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
                        replacedBlocks++;
                    }
                }
            }
        }

        LOGGER.info("激活传送门，替换了 {} 个水方块为传送门方块", replacedBlocks);
    }

    /**
     * Mutable holder filled field by field by the three finders; the min and max fields are edge
     * coordinates, and on the axis a frame does not span, both hold the same fixed value.
     */
    private static class PortalFrame {
        /**
         * Holds "HORIZONTAL", "VERTICAL_X" or "VERTICAL_Z". isFrameFilledWithWater and
         * activatePortal pick their loops by comparing this string, and activatePortal treats any
         * other value than the first two as VERTICAL_Z when placing the centre.
         */
        String type;
        int minX, maxX;
        int minY, maxY;
        int minZ, maxZ;
        int innerWidth;
        int innerHeight;

        /**
         * Repeats the size rule of the validate methods with the same formulas, so every frame a
         * finder returns passes it.
         */
        boolean isValid() {
            return innerWidth >= MIN_INNER_SIZE && innerHeight >= MIN_INNER_SIZE;
        }
    }
}
