/*
 * Builds a vertical column of BAMBOO_FENCE up to Y 62, capped by a wind-crystal block, then grows
 * 1 to 3 kelp stalks on cells directly beside the column. The origin must be a fluid source over a
 * block that passes both m_280296_ and m_60838_. The column and the stalks share the same height
 * limit: the column stops below Y 63, and stalks are clipped to that limit and halt at a
 * wind-crystal cell or a non-source cell. Any failed origin check returns false. Once the column
 * has been attempted, the result is true even if nothing was placed.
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
 * 刺骨海海带特征生成器
 * 用于在刺骨海生物群系中生成竹栅栏和风晶柱，以及滴着寒意的海带
 */
public class FrigidSeaKelpFeature extends Feature<NoneFeatureConfiguration> {

    private static final BlockState KELP = Blocks.f_50575_.m_49966_();
    private static final BlockState KELP_PLANT = Blocks.f_50576_.m_49966_();
    /**
     * The fence state has f_61362_ set true, the same property the wind-crystal cap gets for its
     * underwater form.
     */
    private static final BlockState BAMBOO_FENCE = Blocks.f_244641_.m_49966_()
            .m_61124_(BlockStateProperties.f_61362_, true);
    private static final BlockState WIND_CRYSTAL = BlockInit.WIND_CRYSTAL_BLOCK.get().m_49966_();

    // 四个水平方向
    private static final BlockPos[] OFFSETS = {
            new BlockPos(1, 0, 0),
            new BlockPos(-1, 0, 0),
            new BlockPos(0, 0, 1),
            new BlockPos(0, 0, -1)
    };

    public FrigidSeaKelpFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos pos = context.m_159777_();
        RandomSource random = context.m_225041_();

        // 1. 中心放置方法
        // 检查中心水位置和其下方是否可放置竹栅栏
        if (level.m_6425_(pos).m_76170_() &&
            level.m_8055_(pos.m_7495_()).m_280296_() &&
            level.m_8055_(pos.m_7495_()).m_60838_(level, pos.m_7495_())) {

            // 从pos向上延伸竹栅栏到Y=63，然后放置风晶方块
            int height = 63 - pos.m_123342_();
            // height counts the cells from the origin up to Y 62 inclusive. For example, origin Y
            // 58 gives 5: fences at 58 to 61 and the crystal at 62. An origin at Y 63 or above
            // gives 0 or less and returns false.
            if (height > 0) {
                // 检查pos处是否是水方块
                if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                    // 放置竹栅栏柱
                    for (int i = 0; i < height; i++) {
                        BlockPos currentPos = pos.m_6630_(i);
                        // A non-source cell ends the column early. The crystal cap is then never
                        // placed, because it is written only on the last index.
                        if (level.m_6425_(currentPos).m_76170_()) {
                            // 检查是否是最后一个位置（i == height - 1）
                            if (i == height - 1) {
                                // 顶部放置风晶方块（水下状态）
                                BlockState waterWindCrystal = WIND_CRYSTAL.m_61124_(BlockStateProperties.f_61362_, true);
                                level.m_7731_(currentPos, waterWindCrystal, 2);
                            } else {
                                // 其他位置放置竹栅栏
                                level.m_7731_(currentPos, BAMBOO_FENCE, 2);
                            }
                        } else {
                            // 如果遇到非水源方块，停止生成
                            break;
                        }
                    }
                    // 2. 符合放置条件的纵向平行四侧方，+1x放置
                    int clusterCount = 1 + random.m_188503_(3); // 1-3个海带簇
                    for (int cluster = 0; cluster < clusterCount; cluster++) {
                        // 随机选择一个水平方向（+1x, -1x, +1z, -1z）
                        BlockPos offset = OFFSETS[random.m_188503_(OFFSETS.length)];
                        // basePos is one step from the origin at the origin's Y, so each stalk
                        // starts beside the column's foot.
                        BlockPos basePos = pos.m_121955_(offset);

                        // 检查基础位置是否适合放置海带（在水中且在可放置竹栅栏的位置）
                        if (level.m_6425_(basePos).m_76170_() &&
                            level.m_8055_(basePos.m_7495_()).m_280296_() &&
                            level.m_8055_(basePos.m_7495_()).m_60838_(level, basePos.m_7495_()) &&
                            !level.m_8055_(basePos).m_60713_(Blocks.f_244641_)) { // 避免与中央竹栅栏重叠

                            // 确定海带高度（1-6格）
                            int kelpHeight = 1 + random.m_188503_(6);
                            // 确保海带不超过Y=63
                            int maxKelpHeight = Math.min(kelpHeight, 63 - basePos.m_123342_());

                            // The clip uses basePos's Y, which equals the origin's. For example,
                            // base Y 60 and a roll of 5 give min(5, 3) = 3 cells, Y 60 to 62. The
                            // top cell gets KELP and the cells beneath get KELP_PLANT.
                            if (maxKelpHeight > 0) {
                                // 生成海带
                                for (int i = 0; i < maxKelpHeight; i++) {
                                    BlockPos currentPos = basePos.m_6630_(i);
                                    // 确保是在水中（不在风晶方块中）
                                    if (!level.m_8055_(currentPos).m_60713_(BlockInit.WIND_CRYSTAL_BLOCK.get()) &&
                                        level.m_6425_(currentPos).m_76170_()) {

                                        if (i == maxKelpHeight - 1) {
                                            // 顶部使用海带
                                            level.m_7731_(currentPos, KELP, 2);
                                        } else {
                                            // 下部使用海带植株
                                            level.m_7731_(currentPos, KELP_PLANT, 2);
                                        }
                                    } else {
                                        // A stalk cut short here ends on KELP_PLANT without a KELP
                                        // top, because KELP is written only on the last index.
                                        break; // 如果遇到风晶方块或非水源方块，停止生成该海带簇
                                    }
                                }
                            }
                        }
                    }

                    // Returns true whenever the column branch ran, however many fences or stalks
                    // were actually placed.
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
