/*
 * Grass that spreads through random ticks. It reverts to dirt when covered. When lit enough, it
 * makes four tries at random nearby dirt or grass blocks, converting each valid one and reporting
 * it to NeonErosionManager.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 冰蓝草方块：像草方块一样随机刻蔓延到附近的泥土和草方块上，每次蔓延都计入霓虹侵蚀进度；被覆盖时退化为泥土
 */
public class GGrassBlock extends Block {

    public GGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Covered grass turns to dirt and stops here. Flag 3 updates neighbours and sends the
        // change to clients.
        if (!canStayGrass(level, pos)) {
            level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
            return;
        }
        // Spreading needs a raw light level of at least 9 in the block above.
        if (level.m_46803_(pos.m_7494_()) < 9) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Offsets span -1 to 1 on x and z and -3 to 1 on y, so a target can sit up to three
            // blocks lower but only one higher.
            BlockPos target = pos.m_7918_(random.m_188503_(3) - 1, random.m_188503_(5) - 3, random.m_188503_(3) - 1);
            BlockState targetState = level.m_8055_(target);
            if ((targetState.m_60713_(Blocks.f_50493_) || targetState.m_60713_(Blocks.f_50440_))
                    && canStayGrass(level, target)) {
                level.m_7731_(target, this.m_49966_(), 3);
                NeonErosionManager.onGrassSpread(level, target);
            }
        }
    }

    private static boolean canStayGrass(LevelReader level, BlockPos pos) {
        BlockPos above = pos.m_7494_();
        BlockState aboveState = level.m_8055_(above);
        // A spot keeps grass only if the block above fails the state's solidity test and holds no
        // fluid, so water above also counts as covering it.
        return !aboveState.m_60804_(level, above) && aboveState.m_60819_().m_76178_();
    }
}
