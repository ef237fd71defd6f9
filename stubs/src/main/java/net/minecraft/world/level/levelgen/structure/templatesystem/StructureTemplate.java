// Stand-in for Minecraft's StructureTemplate (not the real library): only the members lwwwwmod uses.
// A list of block states at positions relative to the template's corner.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public void add(BlockPos relative, BlockState state) {
        blocks.add(new BlockInfo(relative, state));
        size = new Vec3i(Math.max(size.m_123341_(), relative.m_123341_() + 1), Math.max(size.m_123342_(), relative.m_123342_() + 1), Math.max(size.m_123343_(), relative.m_123343_() + 1));
    }

    public Vec3i m_163801_() { return size; }

    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (BlockInfo b : blocks) level.m_7731_(pos.m_121955_(b.pos), b.state, flags);
        return true;
    }

    private record BlockInfo(BlockPos pos, BlockState state) {}
}
