/*
 * Raises a vertical run of CHAIN blocks from ground that passes m_280296_, then caps it with
 * ANCIENT_DEBRIS or CRYING_OBSIDIAN, chosen with half chance. The height is 30 to 79. Every chain
 * and cap cell is written only if it passes m_46859_, so anything in the way leaves a gap instead
 * of ending the run.
 */
package com.norlatix.lwwwwmod.world.feature.barrenmountainbiome;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 通天链特征生成器
 * 用于在陨落大地生物群系中生成从地面到天空的链条状结构
 */
public class SkyChainFeature extends Feature<NoneFeatureConfiguration> {

    // 链条方块
    private static final BlockState CHAIN =
            Blocks.f_50184_.m_49966_();

    // 顶部方块（远古残骸）
    private static final BlockState ANCIENT_DEBRIS =
            Blocks.f_50722_.m_49966_();

    // 顶部方块（哭泣黑曜石）
    private static final BlockState CRYING_OBSIDIAN =
            Blocks.f_50723_.m_49966_();

    public SkyChainFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_280296_()) {
            return false;
        }

        // 设置通天链高度（30-79格）
        int height = 30 + random.m_188503_(50);
        // topPos is one past the chain's last cell. For example, height 30 fills +0 to +29 and
        // caps at +30.
        BlockPos topPos = pos.m_6630_(height);

        // 从基座开始向上放置链条
        for (int y = 0; y < height; y++) {
            BlockPos currentPos = pos.m_6630_(y);

            // 检查位置是否适合放置链条
            if (level.m_46859_(currentPos)) {
                level.m_7731_(currentPos, CHAIN, 2);
            }
        }

        // 在顶部放置远古残骸或哭泣黑曜石
        BlockState topBlock = random.m_188499_() ? ANCIENT_DEBRIS : CRYING_OBSIDIAN;
            // The cap is written only into a cell that passes m_46859_; otherwise that cell keeps
            // its block and the chain ends uncapped.
            if (level.m_46859_(topPos)) {
            level.m_7731_(topPos, topBlock, 2);
        }

        // Returns true once the ground check has passed, however many cells were actually free.
        return true;
    }
}
