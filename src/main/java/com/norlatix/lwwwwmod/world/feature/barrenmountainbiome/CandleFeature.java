/*
 * Places one BLACK_CANDLE block at the feature origin, with a random count of 1 to 4 in its first
 * property and its second property set true. The block below the origin must pass m_280296_ and
 * the origin itself must pass the m_46859_ emptiness test. If either check fails, nothing is
 * written and false is returned.
 */
package com.norlatix.lwwwwmod.world.feature.barrenmountainbiome;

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
 * 蜡烛特征生成器
 * 用于在陨落大地生物群系中生成点亮的黑色蜡烛
 */
public class CandleFeature extends Feature<NoneFeatureConfiguration> {

    // 黑色蜡烛方块状态
    private static final BlockState BLACK_CANDLE =
            Blocks.f_152524_.m_49966_();

    public CandleFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // Only the block directly under the origin is examined, nothing further down.
        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_280296_()) {
            return false;
        }

        // 确定蜡烛数量（1-4支）
        int candleCount = 1 + random.m_188503_(4);

        // candleCount was already drawn before this emptiness check, so a rejected origin still
        // uses up one random value once the ground check has passed.
        BlockState candleState;
        // 检查位置是否为空，如果不是则跳过
        if (!level.m_46859_(pos)) {
            return false;
        }

            // 更新蜡烛数量
        candleState = BLACK_CANDLE
                .m_61124_(BlockStateProperties.f_155994_, candleCount)
                .m_61124_(BlockStateProperties.f_61443_, true); // 点亮蜡烛

            // Reached only after both guards pass, so a true result always follows exactly one
            // setBlock call at the origin.
            level.m_7731_(pos, candleState, 2);
            return true;
    }
}
