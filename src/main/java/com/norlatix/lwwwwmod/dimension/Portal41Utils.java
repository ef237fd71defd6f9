/*
 * Builds and locates the fixed portal platform in the UNIVERSE_41 level. A per-level saved record
 * named "universe41_data" keeps the platform height. The first call to ensurePortalExists measures
 * the surface at the origin, raises it to at least sea level and stores it, and every call then
 * rebuilds the platform at that height. findSafeTeleportPosition reads the same record to give the
 * arrival block one above the platform, falling back to 64 when no height was stored, so arrivals
 * match the platform only after ensurePortalExists has run.
 */
package com.norlatix.lwwwwmod.dimension;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Portal41Utils {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final int PORTAL_SIZE = 5;
    private static final int FIXED_Y = 64;

    /**
     * portalY uses -1 to mean that no height is stored yet, and firstTime starts true. Each setter
     * calls the inherited SavedData method after changing its field. m_7176_ and load carry both
     * values under the keys "portalY" and "firstTime".
     */
    public static class DimensionData extends SavedData {
        private int portalY = -1;
        private boolean firstTime = true;

        public int getPortalY() {
            return portalY;
        }

        public void setPortalY(int y) {
            this.portalY = y;
            m_77762_();
        }

        public boolean isFirstTime() {
            return firstTime;
        }

        public void setFirstTime(boolean firstTime) {
            this.firstTime = firstTime;
            m_77762_();
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("portalY", portalY);
            tag.m_128379_("firstTime", firstTime);
            return tag;
        }

        /**
         * Keys missing from the tag keep the defaults, so an empty tag gives portalY -1 and
         * firstTime true, the same as a new record.
         */
        public static DimensionData load(CompoundTag tag) {
            DimensionData data = new DimensionData();
            if (tag.m_128441_("portalY")) {
                data.portalY = tag.m_128451_("portalY");
            }
            if (tag.m_128441_("firstTime")) {
                data.firstTime = tag.m_128471_("firstTime");
            }
            return data;
        }
    }

    /**
     * Passing both load and the no-argument constructor lets the storage hand back the saved
     * record when there is one and a default record otherwise.
     */
    private static DimensionData getDimensionData(ServerLevel level) {
        return level.m_8895_().m_164861_(DimensionData::load, DimensionData::new, "universe41_data");
    }

    public static void ensurePortalExists(ServerLevel level) {
        if (!level.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return;
        }

        DimensionData data = getDimensionData(level);
        if (data.isFirstTime()) {
            LOGGER.info("首次进入 UNIVERSE_41，计算传送门生成位置...");

            // The platform is always centred on the origin column, so the ticket and the forced
            // chunk access below both target chunk (0, 0) before the heightmap is read.
            BlockPos center = BlockPos.f_121853_;

            // 强制加载区块以确保 heightmap 数据准确
            level.m_7726_().m_8387_(
                    TicketType.f_9447_,
                    new ChunkPos(center),
                    3,
                    center
            );

            level.m_46865_(center); // 强制加载并生成地形

            // 使用 Heightmap.Types.WORLD_SURFACE 获取地表高度
            int surfaceY = level.m_6924_(
                    Heightmap.Types.WORLD_SURFACE,
                    center.m_123341_(),
                    center.m_123343_()
            );

            // 确保 Y 值不低于海平面
            if (surfaceY < level.m_5736_()) {
                // For example, a surface reading of 40 in a level whose sea level is 63 stores 63,
                // so the platform is never placed below sea level.
                surfaceY = level.m_5736_();
            }

            data.setPortalY(surfaceY);
            // Once firstTime is cleared, later calls skip the measuring and reuse the stored Y,
            // even if the terrain has changed since.
            data.setFirstTime(false);

            // 保存数据
            level.m_8895_().m_78151_();
            LOGGER.info("传送门位置已保存: Y={}", surfaceY);
        }

        // The platform is regenerated on every call, not only the first, so each run writes the
        // whole structure again over whatever is there.
        int portalY = data.getPortalY();
        LOGGER.info("重新生成传送门 (Y={})", portalY);
        generatePortalPlatform(level, portalY);
    }

    public static BlockPos findSafeTeleportPosition(ServerLevel level) {
        if (!level.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return BlockPos.f_121853_;
        }

        DimensionData data = getDimensionData(level);
        int y;
        // A stored -1 means no height was recorded. In that case the arrival Y is FIXED_Y + 1 =
        // 65.
        if (data.getPortalY() != -1) {
            y = data.getPortalY() + 1;
        } else {
            y = FIXED_Y + 1;
            LOGGER.warn("维度数据丢失，使用备用高度: {}", y);
        }
        // x 2, z 2 is a corner of the frame ring that generatePortalPlatform builds, so the
        // arrival block is just above a frame block, not above a portal block.
        return new BlockPos(2, y, 2);
    }

    /**
     * Works in three passes whose order matters. First it sets a 5 × 5 × 4 volume from surfaceY to
     * surfaceY + 3 to the cleared block. Then it lays a 7 × 7 base one block below. Last it
     * refills the bottom layer, which leaves a 5 × 5 square at surfaceY with 16 frame blocks
     * around 9 red portal blocks and three clear layers above.
     */
    public static void generatePortalPlatform(ServerLevel level, int surfaceY) {
        BlockPos center = BlockPos.f_121853_;
        BlockPos platformPos = new BlockPos(center.m_123341_(), surfaceY, center.m_123343_());

        // 清空 5x5x4 的空间
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos pos = platformPos.m_7918_(x, y, z);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        // 下方铺设 7x7 基座
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                level.m_7731_(platformPos.m_7918_(x, -1, z),
                        Blocks.f_50080_.m_49966_(), 3);
            }
        }

        // 生成 3x3 传送门方块
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos pos = platformPos.m_7918_(x, 0, z);
                // Any position with |x| or |z| equal to 2 is on the outer ring. For example, (2,
                // 0) and (-2, 1) get the frame block, while (1, -1) gets the portal block.
                if (Math.abs(x) == 2 || Math.abs(z) == 2) {
                    // 周围为边框方块
                    level.m_7731_(pos, Blocks.f_50723_.m_49966_(), 3);
                } else {
                    // 中心为红色传送门方块
                    level.m_7731_(pos, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
                }
            }
        }

        LOGGER.info("传送门已在 Y={} 处生成", surfaceY);
    }
}
