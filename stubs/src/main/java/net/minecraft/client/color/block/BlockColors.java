// Stand-in for Minecraft's BlockColors (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A later registration for a block replaces the earlier one; blocks with no registration give -1.
 */
public class BlockColors {
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public void m_92589_(BlockColor color, Block... blocks) {
        for (Block b : blocks) colors.put(b, color);
    }

    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor c = colors.get(state.m_60734_());
        return c == null ? -1 : c.m_92566_(state, level, pos, tintIndex);
    }
}
