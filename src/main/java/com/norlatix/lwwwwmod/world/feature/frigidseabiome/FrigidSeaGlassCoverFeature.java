/*
 * Fills water cells at the fixed sea-level Y with the BlockInit wind-crystal block, with its
 * f_61362_ property set true. The work runs in two passes that share the placed counter. The first
 * pass rolls each cell of the origin chunk. The second takes 300 polar samples around the origin
 * and skips the origin chunk, so no cell is handled by both passes. In the second pass, density
 * falls linearly with distance, and samples more than one chunk away on either axis are discarded.
 */
package com.norlatix.lwwwwmod.world.feature.frigidseabiome;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 刺骨海风晶覆盖层生成器
 * 用于在刺骨海生物群系的海平面上生成含水风晶方块覆盖层
 */
public class FrigidSeaGlassCoverFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Also the denominator of the second pass's linear density falloff.
     */
    private static final int SPHERE_RADIUS = 32; // 直径64 = 半径32

    public FrigidSeaGlassCoverFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Lays waterlogged wind-crystal blocks at the fixed Y of 62. About 30% of water cells in the
     * origin's chunk are covered, plus a thinning scatter out to radius 32, kept to the adjacent chunks.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        int centerX = origin.m_123341_();
        int centerZ = origin.m_123343_();
        int seaLevel = 62; // 海平面高度

        int placed = 0;

        // 风晶方块和水下风晶方块状态
        BlockState windCrystal = BlockInit.WIND_CRYSTAL_BLOCK.get().m_49966_();
        BlockState waterWindCrystal = windCrystal.m_61124_(BlockStateProperties.f_61362_, true);

        // 1. 先填充当前区块（16x16）
        int chunkX = (centerX >> 4) << 4; // 区块对齐的X坐标
        int chunkZ = (centerZ >> 4) << 4; // 区块对齐的Z坐标

        // 填充当前区块
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                // !(x > 0.3f) keeps values up to and including 0.3, so roughly 30% of the 256
                // columns are attempted. The rest are left untouched without any block lookup.
                if (!(random.m_188501_() > 0.3f)) { // 30%密度
                    int worldX = chunkX + dx;
                    int worldZ = chunkZ + dz;

                    BlockPos pos = new BlockPos(worldX, seaLevel, worldZ);

                    // 检查该位置是否为水
                    if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                        level.m_7731_(pos, waterWindCrystal, 2);
                        placed++;
                    }
                }
            }
        }

        // 2. 在扩展区域（直径64）填充，但避免重复填充当前区块
        int samplePoints = 300; // 采样点数量

        for (int i = 0; i < samplePoints; i++) {
            // 使用极坐标均匀分布采样点
            double distance = SPHERE_RADIUS * Math.sqrt(random.m_188500_());
            double angle = 2 * Math.PI * random.m_188500_();

            // The int cast truncates toward zero, so offsets are pulled slightly inward and a
            // sample never lands farther away than distance.
            int dx = (int) (distance * Math.cos(angle));
            int dz = (int) (distance * Math.sin(angle));

            // 计算实际世界坐标
            int worldX = centerX + dx;
            int worldZ = centerZ + dz;

            // 检查是否在当前区块内（避免重复填充）
            int targetChunkX = (worldX >> 4) << 4;
            int targetChunkZ = (worldZ >> 4) << 4;

            // Only the origin chunk's direct neighbours are writable during generation
            if (Math.abs((worldX >> 4) - (centerX >> 4)) > 1 || Math.abs((worldZ >> 4) - (centerZ >> 4)) > 1) {
                continue;
            }

            // 跳过当前区块位置
            if (targetChunkX == chunkX && targetChunkZ == chunkZ) {
                continue;
            }

            // 根据距离中心的距离调整密度
            double distanceFromCenter = Math.sqrt(dx * dx + dz * dz);
            if (distanceFromCenter > SPHERE_RADIUS) {
                continue; // 超出半径范围
            }

            // 密度从中心的20%线性降低到边缘的0
            float density = (float) (0.2 * (1.0 - (distanceFromCenter / SPHERE_RADIUS)));

            // 密度检查
            if (random.m_188501_() > density) {
                // A sample survives with probability equal to density, which is 0.2 × (1 − d/32).
                // That gives 0.2 at the centre, 0.1 at d = 16 and 0 at d = 32.
                continue;
            }

            // 尝试在该位置放置风晶方块
            BlockPos pos = new BlockPos(worldX, seaLevel, worldZ);

            // 检查该位置是否为水
            if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                level.m_7731_(pos, waterWindCrystal, 2);
                placed++;
            }
        }

        // Counts placements from both passes. False means no water was found at Y 62 in any
        // attempted cell.
        return placed > 0;
    }
}
