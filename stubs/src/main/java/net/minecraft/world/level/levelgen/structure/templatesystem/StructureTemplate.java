// Stand-in for Minecraft's StructureTemplate (not the real library): only the members lwwwwmod uses.
// A list of block states at positions relative to the template's corner, read from a structure file's size, palette and
// blocks (each palette entry by its block's id; block properties and entities are not read).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public void add(BlockPos relative, BlockState state) {
        blocks.add(new BlockInfo(relative, state));
        size = new Vec3i(Math.max(size.m_123341_(), relative.m_123341_() + 1), Math.max(size.m_123342_(), relative.m_123342_() + 1), Math.max(size.m_123343_(), relative.m_123343_() + 1));
    }

    public Vec3i m_163801_() { return size; }

    public void load(CompoundTag tag) {
        ListTag palette = tag.m_128437_("palette", 10), size = tag.m_128437_("size", 3);
        for (Tag t : tag.m_128437_("blocks", 10)) {
            CompoundTag block = (CompoundTag) t;
            ListTag pos = block.m_128437_("pos", 3);
            Block type = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(palette.m_128728_(block.m_128451_("state")).m_128461_("Name")));
            add(new BlockPos(number(pos, 0), number(pos, 1), number(pos, 2)), (type != null ? type : Blocks.f_50016_).m_49966_());
        }
        if (size.size() == 3) this.size = new Vec3i(number(size, 0), number(size, 1), number(size, 2));
    }

    private static int number(ListTag list, int index) { return Integer.parseInt(list.get(index).m_7916_()); }

    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (BlockInfo b : blocks) level.m_7731_(pos.m_121955_(b.pos), b.state, flags);
        return true;
    }

    private record BlockInfo(BlockPos pos, BlockState state) {}
}
