/*
 * Reworks the sea floor around the origin by swapping ground blocks under water for one of three
 * block types. It sweeps a 48×48 square of columns made of the origin's chunk and its eight
 * neighbours, always at the origin's Y. It skips columns in chunks that fail the m_7232_ check.
 * Where the cell at that Y is water and the cell below carries tag f_144283_, getRandomFloorBlock
 * picks the replacement. The result is true only if at least one block was replaced.
 */
package com.norlatix.lwwwwmod.world.feature.frigidseabiome;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 刺骨海特征生成器
 * 用于随机替换海底表层方块
 */
public class FrigidSeaFloorReplacementFeature extends Feature<NoneFeatureConfiguration> {

    public FrigidSeaFloorReplacementFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        // 获取当前区块范围
        int chunkX = origin.m_123341_() >> 4 << 4;
        // Shifting right then left by 4 rounds down to a multiple of 16, negatives included. For
        // example, x = 37 gives 32 and x = -5 gives -16.
        int chunkZ = origin.m_123343_() >> 4 << 4;
        int seafloorY = origin.m_123342_(); // 海底Y坐标

        // 遍历当前区块及周边（48x48范围）
        int replaced = 0;
        // dx and dz run from -16 to 31. With chunkX 32, the columns are x 16 to 79, which are
        // chunk indices 1, 2 and 3.
        for(int dx = -16; dx < 32; dx++) {
        for (int dz = -16; dz < 32; dz++) {
            int worldX = chunkX + dx;
            int worldZ = chunkZ + dz;

            // 计算所属区块坐标
            int targetChunkX = worldX >> 4;
            int targetChunkZ = worldZ >> 4;

                // 确保只处理已加载的区块
                if (!level.m_7232_(targetChunkX, targetChunkZ)) {
                    continue;
                }

                // 获取海底位置
                BlockPos floorPos = new BlockPos(worldX, seafloorY, worldZ);
                // Only one layer is examined, so a floor that is not exactly one below the
                // origin's Y is never reached.
                BlockPos below = floorPos.m_7495_();

                // 检查该位置是否为水
                if (level.m_8055_(floorPos).m_60713_(Blocks.f_49990_)) {
                    // 检查下方是否是可替换的地面方块
                    BlockState belowState = level.m_8055_(below);
                    if (belowState.m_204336_(BlockTags.f_144283_)) {
                        // 随机替换为一种海底方块
                        BlockState floorBlock = this.getRandomFloorBlock(random);
                        level.m_7731_(below, floorBlock, 2);
                        replaced++;
                    }
            }
        }
        }

        return replaced > 0;
    }

    private BlockState getRandomFloorBlock(RandomSource random) {
        // 在三种海底方块中随机选择
        int type = random.m_188503_(3);
        // Each case has a one-in-three chance; any value other than 0 or 1 falls through to the
        // default.
        return switch (type) {
            case 0 -> Blocks.f_152551_.m_49966_();
            case 1 -> Blocks.f_50379_.m_49966_();
            default -> Blocks.f_50377_.m_49966_();
        };
    }
}
