/*
 * Places one sea pickle block at the feature origin. Two guard checks, one on the origin and one
 * on the block beneath it, must pass first. Then a random count is set on the pickle state, and
 * the block is written only if the origin currently holds f_49990_. The boolean result reports
 * whether a block was written.
 */
package com.norlatix.lwwwwmod.world.feature.frigidseabiome;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FrigidSeaPicklesFeature extends Feature<NoneFeatureConfiguration> {

    private static final BlockState SEA_PICKLE = Blocks.f_50567_.m_49966_();

    public FrigidSeaPicklesFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // 检查该位置是否可以放置海泡菜（必须是流体源，且下方是实心方块）
        if (!level.m_6425_(pos).m_76170_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {
            return false;
        }

        // 生成海泡菜（密度随机 1-4）
        int pickles = 1 + random.m_188503_(4);
        // The count is drawn before this check, so the random source advances even when nothing is
        // placed. A draw of 3 gives 1 + 3 = 4 pickles, which is set on the shared default state.
        if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
            BlockState placedState = SEA_PICKLE.m_61124_(SeaPickleBlock.f_56074_, pickles);
            level.m_7731_(pos, placedState, 2);
            return true;
        }
        return false;
    }


}
