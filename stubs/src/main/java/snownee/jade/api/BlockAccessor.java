// Stand-in for Jade's BlockAccessor (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

import net.minecraft.world.level.block.state.BlockState;

public class BlockAccessor {
    private final BlockState blockState;

    public BlockAccessor(BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
