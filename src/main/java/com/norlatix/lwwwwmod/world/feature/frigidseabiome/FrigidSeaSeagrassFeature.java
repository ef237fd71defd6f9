/*
 * Scatters a cluster of underwater plants and cloth blocks around a feature origin. The origin
 * must pass two checks, and each candidate position is then tested with the same pair. Six random
 * offsets are tried, each assigned one of four placement kinds by a single float draw. Each helper
 * re-checks the block below its target and writes one or two blocks. The method returns true if
 * any helper placed something.
 */
package com.norlatix.lwwwwmod.world.feature.frigidseabiome;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FrigidSeaSeagrassFeature extends Feature<NoneFeatureConfiguration> {

    private static final BlockState SEAGRASS = Blocks.f_50037_.m_49966_();
    private static final BlockState TALL_SEAGRASS = Blocks.f_50038_.m_49966_();
    /**
     * This static field reads BlockInit.WHITE_SEAGRASS when the class is first initialised, so
     * that registry entry must already yield a block by then.
     */
    private static final BlockState WHITE_TALL_SEAGRASS = (BlockInit.WHITE_SEAGRASS.get()).m_49966_();
    private static final BlockState CLOTH = (BlockInit.CLOTH_BLOCK.get()).m_49966_();

    /**
     * Horizontal offsets span -3 to 3: the draw bound is 3 * 2 + 1 = 7, and the result is shifted
     * down by 3.
     */
    private static final int CLUSTER_RADIUS = 3;
    private static final int CLUSTER_DENSITY = 6;
    /**
     * These act as cumulative thresholds on one float draw. Below 0.65 gives white seagrass, below
     * 0.85 tall seagrass, below 0.95 short seagrass, and anything else cloth, the remaining 0.05
     * band.
     */
    private static final float WHITE_PROBABILITY = 0.65f;
    private static final float TALL_PROBABILITY = 0.20f;
    private static final float SHORT_PROBABILITY = 0.10f;
    private static final float CLOTH_PROBABILITY = 0.05f;

    public FrigidSeaSeagrassFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // If either origin guard fails, the whole cluster is rejected before any candidate is
        // tried.
        if (!level.m_6425_(pos).m_76170_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }

        boolean placedAny = false;

        // Each iteration is an independent draw, so two iterations can land on the same position.
        for (int i = 0; i < CLUSTER_DENSITY; i++) {
            // With bound 7, a draw of 0 gives -3 and a draw of 6 gives 3.
            int dx = random.m_188503_(CLUSTER_RADIUS * 2 + 1) - CLUSTER_RADIUS;
            int dz = random.m_188503_(CLUSTER_RADIUS * 2 + 1) - CLUSTER_RADIUS;
            int dy = random.m_188503_(2) - 1; // 上下浮动1格，丰富地形

            BlockPos targetPos = pos.m_7918_(dx, dy, dz);
            // A candidate that fails either check is skipped before the type draw is taken, so
            // fewer than six placements may happen.
            if (!level.m_6425_(targetPos).m_76170_()) {
                continue;
            }
            if (!level.m_8055_(targetPos.m_7495_()).m_280296_()) {
                continue;
            }

            // For example, a draw of 0.90 is not below 0.85 but is below 0.95, so short seagrass
            // is tried.
            float chance = random.m_188501_();
            if (chance < WHITE_PROBABILITY) {
                if (tryPlaceWhiteSeagrass(level, targetPos)) {
                    placedAny = true;
                }
            } else if (chance < WHITE_PROBABILITY + TALL_PROBABILITY) {
                if (tryPlaceTallSeagrass(level, targetPos)) {
                    placedAny = true;
                }
            } else if (chance < WHITE_PROBABILITY + TALL_PROBABILITY + SHORT_PROBABILITY) {
                if (tryPlaceShortSeagrass(level, targetPos)) {
                    placedAny = true;
                }
            } else {
                if (tryPlaceCloth(level, targetPos, random)) {
                    placedAny = true;
                }
            }
        }

        return placedAny;
    }

    /**
     * Writes a two-block plant, with the lower half at the target and the upper half one block up.
     * It needs the block below to pass m_60838_, a different check from the loop's m_280296_, and
     * both the target and the block above must be f_49990_. If any of these fails, nothing is
     * written.
     */
    private boolean tryPlaceWhiteSeagrass(WorldGenLevel level, BlockPos pos) {
        if (!level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {
            return false;
        }
        if (level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49990_) && level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
            level.m_7731_(pos, WHITE_TALL_SEAGRASS.m_61124_(TallSeagrassBlock.f_154740_,
                    DoubleBlockHalf.LOWER), 2);
            level.m_7731_(pos.m_7494_(), WHITE_TALL_SEAGRASS.m_61124_(TallSeagrassBlock.f_154740_,
                    DoubleBlockHalf.UPPER), 2);
            return true;
        }
        return false;
    }

    /**
     * Follows the same two-block pattern and the same checks as the white variant, using the tall
     * seagrass state from Blocks.
     */
    private boolean tryPlaceTallSeagrass(WorldGenLevel level, BlockPos pos) {
        if (!level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {
            return false;
        }
        if (level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49990_) && level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
            level.m_7731_(pos, TALL_SEAGRASS.m_61124_(TallSeagrassBlock.f_154740_,
                    DoubleBlockHalf.LOWER), 2);
            level.m_7731_(pos.m_7494_(), TALL_SEAGRASS.m_61124_(TallSeagrassBlock.f_154740_,
                    DoubleBlockHalf.UPPER), 2);
            return true;
        }
        return false;
    }

    /**
     * Single-block variant: only the target itself must be f_49990_, so no space above is
     * required.
     */
    private boolean tryPlaceShortSeagrass(WorldGenLevel level, BlockPos pos) {
        if (!level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {
            return false;
        }
        if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
            level.m_7731_(pos, SEAGRASS, 2);
            return true;
        }
        return false;
    }

    /**
     * Unlike the plant helpers, this checks the fluid state at the target rather than comparing
     * the block with f_49990_. It sets two properties: a rotation drawn with bound 16, and
     * f_61362_ set to true.
     */
    private boolean tryPlaceCloth(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {
            return false;
        }
        if (!level.m_6425_(pos).m_76170_()) {
            return false;
        }

        int rotation = random.m_188503_(16);
        BlockState clothState = CLOTH
                .m_61124_(BlockStateProperties.f_61390_, rotation)
                .m_61124_(BlockStateProperties.f_61362_, true);

        level.m_7731_(pos, clothState, 2);
        return true;
    }
}
