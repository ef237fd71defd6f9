// Stand-in for Minecraft's BlockGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);
    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos prev = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(p);
            BlockState state = m_8055_(pos);
            boolean hit = ctx.blocks(state) || ctx.fluids(state.m_60819_());
            if (hit) {
                Direction face = Direction.UP;
                int dx = prev.m_123341_() - pos.m_123341_(), dy = prev.m_123342_() - pos.m_123342_(), dz = prev.m_123343_() - pos.m_123343_();
                for (Direction dir : Direction.values()) if (dir.m_122429_() == Integer.signum(dx) && dir.m_122430_() == Integer.signum(dy) && dir.m_122431_() == Integer.signum(dz)) face = dir;
                if (dx != 0 && (dy != 0 || dz != 0) || dy != 0 && dz != 0) face = Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_);
                return new BlockHitResult(p, face, pos, i == 0);
            }
            prev = pos;
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
