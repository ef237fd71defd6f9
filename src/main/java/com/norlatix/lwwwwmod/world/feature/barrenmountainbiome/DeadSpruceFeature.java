/*
 * Grows a bare column of SPRUCE_LOG upward from ground that passes m_280296_, optionally decorated
 * with COBWEB on its sides and a lit BLACK_CANDLE on top. The trunk is 5 to 10 cells tall. Each
 * trunk cell is written only if it passes m_46859_, so occupied cells leave gaps rather than
 * stopping the column. Each log actually placed has a 20% chance to call addCobwebs for its four
 * horizontal neighbours. The candle, placed with half chance, sits at origin + trunkHeight.
 */
package com.norlatix.lwwwwmod.world.feature.barrenmountainbiome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 枯云杉树特征生成器
 * 用于在陨落大地生物群系中生成带有蜘蛛网和蜡烛的枯死云杉树
 */
public class DeadSpruceFeature extends Feature<NoneFeatureConfiguration> {

    // 树干方块（云杉原木）
    private static final BlockState SPRUCE_LOG =
            Blocks.f_50000_.m_49966_();

    // 蜘蛛网方块
    private static final BlockState COBWEB =
            Blocks.f_50033_.m_49966_();

    // 黑色蜡烛方块（用于树冠）
    private static final BlockState BLACK_CANDLE =
            Blocks.f_152524_.m_49966_();

    public DeadSpruceFeature() {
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

        // 确定树高（5-10格）
        int trunkHeight = 5 + random.m_188503_(6);

        // 生成树干
        for (int y = 0; y < trunkHeight; y++) {
            BlockPos logPos = pos.m_6630_(y);
            if (level.m_46859_(logPos)) {
                level.m_7731_(logPos, SPRUCE_LOG, 2);

                // 随机添加蜘蛛网（树干周围）
                if (random.m_188501_() < 0.2f) {
                    // Cobwebs are only tried beside logs that were really placed, because this
                    // call sits inside the emptiness branch.
                    addCobwebs(level, logPos, random);
                }
            }
        }

        // 可选：在树顶生成黑色蜡烛
        if (random.m_188499_()) {
            // The cap cell is one above the trunk's last slot. For example, trunkHeight 7 puts
            // logs at +0 to +6 and the candle at +7, even when the +6 slot stayed unfilled.
            BlockPos topPos = pos.m_6630_(trunkHeight);
            if (level.m_46859_(topPos)) {
                int candleCount = 1 + random.m_188503_(4);
                BlockState candleState = BLACK_CANDLE
                        .m_61124_(BlockStateProperties.f_155994_, candleCount)
                        .m_61124_(BlockStateProperties.f_61443_, true);
                level.m_7731_(topPos, candleState, 2);
            }
        }

        return true;
    }

    /**
     * 在树干周围随机放置蜘蛛网
     */
    private void addCobwebs(WorldGenLevel level, BlockPos pos, RandomSource random) {
        // 检查树干四周（不包括上下）
        for (Direction dir : Direction.values()) {
            // Direction.values() also yields UP and DOWN. Filtering them out leaves the four
            // horizontal sides, each rolled separately at 40%. So one log averages 1.6 web
            // attempts, and 0.2 × 1.6 = 0.32 webs per placed log before emptiness checks.
            if (dir != Direction.UP && dir != Direction.DOWN) {
                if (random.m_188501_() < 0.4f) { // 40%几率放置蜘蛛网
                    BlockPos webPos = pos.m_121945_(dir);
                    // Occupied neighbour cells keep their current block.
                    if (level.m_46859_(webPos)) {
                        level.m_7731_(webPos, COBWEB, 2);
                    }
                }
            }
        }
    }
}
