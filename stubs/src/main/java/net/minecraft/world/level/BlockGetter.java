// Stand-in for Minecraft's BlockGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);
    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // The segment is sampled every 0.05 blocks instead of being walked cell by cell as in
        // Minecraft, so a ray that only grazes a block's corner between two samples can pass it
        // by.
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos prev = null;
        // Each block the segment passes through, in order: the first whose own shape (or fluid) it meets gives the hit.
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(d.m_82490_((double) i / steps)));
            if (pos.equals(prev)) continue;
            prev = pos;
            BlockState state = m_8055_(pos);
            BlockHitResult block = ctx.blocks(state) ? ctx.shape(state, this, pos).m_83220_(from, to, pos) : null;
            BlockHitResult fluid = ctx.fluids(state.m_60819_()) ? Shapes.m_83144_().m_83220_(from, to, pos) : null;
            if (block == null || fluid != null && fluid.m_82450_().m_82557_(from) < block.m_82450_().m_82557_(from)) block = fluid;
            if (block != null) return block;
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
