// Stand-in for Minecraft's BlockStateProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    public static BlockStateProvider m_191382_(Block block) {
        BlockState state = block.m_49966_();
        return new BlockStateProvider() {
            @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return state; }
        };
    }

    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);
}
