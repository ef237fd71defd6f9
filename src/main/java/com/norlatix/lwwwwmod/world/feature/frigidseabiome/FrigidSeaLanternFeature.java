/*
 * Builds a 3×3×3 lantern in water. The block held in VERDANT_FROGLIGHT goes at the origin, and a
 * shell of SLIME_BLOCK or LIME_STAINED_GLASS surrounds it, one type for the whole shell, chosen
 * with half chance. The origin must be water above a block passing m_280296_. The core is placed
 * whenever those checks pass. Each of the 26 shell cells is filled only if it currently holds
 * water, so neighbours holding ground or other blocks keep their state and the shell may have
 * gaps.
 */
package com.norlatix.lwwwwmod.world.feature.frigidseabiome;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 刺骨海之灯特征生成器
 * 用于在刺骨海生物群系中生成温暖的绿色方块灯结构（翠绿蛙明灯核心+26个外壳方块）
 */
public class FrigidSeaLanternFeature extends Feature<NoneFeatureConfiguration> {

    private static final BlockState SLIME_BLOCK = Blocks.f_50374_.m_49966_();
    private static final BlockState LIME_STAINED_GLASS = Blocks.f_50205_.m_49966_();
    private static final BlockState VERDANT_FROGLIGHT = Blocks.f_220860_.m_49966_();

    public FrigidSeaLanternFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // 检查中心位置是否是水
        if (!level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
            return false;
        }

        // 检查下方是否是可放置地面
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }

        // 随机选择粘液块或黄绿色染色玻璃
        boolean useSlimeBlock = random.m_188499_();
        BlockState wrapperBlock = useSlimeBlock ? Blocks.f_50374_.m_49966_() : Blocks.f_50205_.m_49966_();

        // 放置翠绿蛙明灯
        level.m_7731_(pos, Blocks.f_220860_.m_49966_(), 2);

        // 26个外壳方块（3x3x3立方体）
        // 中心(0,0,0)已经放置翠绿蛙明灯
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // 跳过中心
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }

                    // The loops cover every combination of -1 to 1 on three axes, 27 in all, and
                    // skipping the centre leaves 26. These include the cell directly below, which
                    // passed the ground check and is still filled only if it is water.
                    BlockPos wrapperPos = pos.m_7918_(dx, dy, dz);
                    if (level.m_8055_(wrapperPos).m_60713_(Blocks.f_49990_)) {
                        level.m_7731_(wrapperPos, wrapperBlock, 2);
                    }
                }
            }
        }

        // Returns true after the core is placed, however many shell cells were filled.
        return true;
    }
}
