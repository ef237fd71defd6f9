/*
 * Scatters blocks of one coral type, chosen at random from DEAD_CORAL_BLOCKS, around an origin
 * that passes the fluid-source check. After that check, it makes 3 to 7 attempts. Each attempt
 * picks a cell in the 3×3 horizontal square at the origin's height. It fills the cell only when it
 * is water sitting on a block that passes m_280296_. Repeated offsets can land on the same cell,
 * so fewer distinct blocks than attempts may appear.
 */
package com.norlatix.lwwwwmod.world.feature.barrenmountainbiome;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 枯萎珊瑚特征生成器
 * 用于在陨落大地生物群系中生成枯萎的珊瑚块
 */
public class DeadCoralFeature extends Feature<NoneFeatureConfiguration> {

    // 支持的枯萎珊瑚块类型
    private static final List<Block> DEAD_CORAL_BLOCKS = Arrays.asList(
            Blocks.f_50580_,
            Blocks.f_50581_,
            Blocks.f_50582_,
            Blocks.f_50583_,
            Blocks.f_50579_
    );

    public DeadCoralFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // 检查位置是否为流体源（适合生成珊瑚）
        if (!level.m_6425_(pos).m_76170_()) {
            return false;
        }

        // 确定珊瑚块数量（3-7块聚集在一起）
        int clusterSize = 3 + random.m_188503_(5);

        // 随机选择一种枯萎珊瑚类型
        // Every block in one cluster shares this single type.
        Block coralBlock = DEAD_CORAL_BLOCKS.get(random.m_188503_(DEAD_CORAL_BLOCKS.size())); // 取随机选择的一种

        // 生成珊瑚块聚集结构
        for (int i = 0; i < clusterSize; i++) {
            // Each axis offset is random.m_188503_(3) - 1. For example, draws of 0 and 2 give (-1,
            // 0, +1). The origin column itself, offset (0, 0), is one of the nine candidates.
            BlockPos coralPos = pos.m_7918_(
                    random.m_188503_(3) - 1, // X偏移: -1, 0, 1
                    0, // Y偏移: 0
                    random.m_188503_(3) - 1  // Z偏移: -1, 0, 1
            );

            // 检查该位置是否适合放置珊瑚块
            if (level.m_8055_(coralPos).m_60713_(Blocks.f_49990_) &&
                    level.m_8055_(coralPos.m_7495_()).m_280296_()) {

                level.m_7731_(coralPos, coralBlock.m_49966_(), 2);
            }
        }

        // Returns true once the origin check has passed, even when no candidate cell qualified and
        // nothing was placed.
        return true;
    }
}
