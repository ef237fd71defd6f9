/*
 * Converts scattered floor blocks near a water origin into block f_152544_, up to a randomly sized
 * target count. Each attempt picks a random cell within a horizontal radius of 3 to 5 and up to 2
 * cells below the origin. It then tries three cases in order: water over f_49994_, an f_49994_
 * cell itself, and water over f_49992_ or f_50129_. At most one block is converted per attempt.
 * The loop gives up after three attempts per wanted block.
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
 * 刺骨海之青苔簇生成器
 * 用于在刺骨海生物群系中生成苔藓簇，铺满深海
 */
public class FrigidSeaMossClusterFeature extends Feature<NoneFeatureConfiguration> {

    public FrigidSeaMossClusterFeature() {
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

        // 确定簇大小和搜索半径
        int clusterSize = 5 + random.m_188503_(8); // 簇大小：5-12个方块
        int placed = 0;

        // 围绕中心向四周任意方向延伸
        int searchRadius = 3 + random.m_188503_(3); // 水平搜索半径

        // Attempts are capped at three per wanted block. For example, clusterSize 5 allows up to
        // 15 tries and stops early once 5 blocks are placed.
        for (int i = 0; i < clusterSize * 3 && placed < clusterSize; i++) {
            // 随机选择一个方向和距离
            int dx = random.m_188503_(searchRadius * 2 + 1) - searchRadius;
            int dz = random.m_188503_(searchRadius * 2 + 1) - searchRadius;
            // 稍微倾向于向下方向移动（更自然的下沉效果）
            int dy = -random.m_188503_(3);

            // dy is 0, -1 or -2, so targets never lie above the origin.
            BlockPos targetPos = pos.m_7918_(dx, dy, dz);
            BlockState targetState = level.m_8055_(targetPos);

            // 检查目标位置是否在水中
            boolean isWaterAtTarget = targetState.m_60713_(Blocks.f_49990_);

            // 检查目标位置的下方
            BlockPos belowPos = targetPos.m_7495_();
            BlockState belowState = level.m_8055_(belowPos);

            // 情况1：目标位置在水中，且下方是底层方块，将其替换为苔藓块
            if (isWaterAtTarget && belowState.m_60713_(Blocks.f_49994_)) {
                level.m_7731_(belowPos, Blocks.f_152544_.m_49966_(), 2);
                placed++;
            } else {
                // 情况2：目标位置本身是底层方块
                if (targetState.m_60713_(Blocks.f_49994_)) {
                    // 上方是水时替换为苔藓块
                    BlockPos abovePos = targetPos.m_7494_();
                    // The continue below skips case 3, which cannot match here anyway, because
                    // this target is f_49994_ rather than water.
                    if (level.m_8055_(abovePos).m_60713_(Blocks.f_49990_)) {
                        level.m_7731_(targetPos, Blocks.f_152544_.m_49966_(), 2);
                        placed++;
                        continue;
                    }
                    // 或者如果目标位置下方是固体方块，直接在目标位置放置
                    if (level.m_8055_(targetPos.m_7495_()).m_280296_()) {
                        // This fallback converts a buried f_49994_ cell only when the block
                        // beneath passes m_280296_. An f_49994_ cell without water above and
                        // without such a base is left alone.
                        level.m_7731_(targetPos, Blocks.f_152544_.m_49966_(), 2);
                        placed++;
                    }
                }

                // 情况3：目标位置在水中，且下方是几种可替换的固体底层方块之一
                if (isWaterAtTarget && belowState.m_280296_() && !belowState.m_60713_(Blocks.f_50752_) &&
                    (belowState.m_60713_(Blocks.f_49994_) || belowState.m_60713_(Blocks.f_49992_) ||
                     belowState.m_60713_(Blocks.f_50129_))) {
                    // Case 3 runs only after case 1 failed, so a water target here sits over a
                    // floor that is not f_49994_. In effect, only f_49992_ or f_50129_ floors that
                    // pass m_280296_ and are not f_50752_ are converted.
                    level.m_7731_(belowPos, Blocks.f_152544_.m_49966_(), 2);
                    placed++;
                }
            }
        }

        // False when every attempt missed, for example over open water with no matching floor
        // within two cells below the origin.
        return placed > 0;
    }
}
