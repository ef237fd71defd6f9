// Stand-in for Minecraft's SculkSpreader (not the real library): only the members lwwwwmod uses.
// Each charge turns the ground block it has reached into sculk when that block is one sculk replaces (stone, dirt,
// grass here), then moves on to a neighbouring spot of the surface, spending part of its charge.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public class SculkSpreader {
    private static final Set<Block> REPLACEABLE = Set.of(Blocks.f_50069_, Blocks.f_50493_, Blocks.f_50440_);
    private final List<ChargeCursor> cursors = new ArrayList<>();

    public static SculkSpreader m_222274_() { return new SculkSpreader(); }

    public void m_222266_(BlockPos pos, int charge) { cursors.add(new ChargeCursor(pos.m_7949_(), charge)); }
    public List<ChargeCursor> m_222283_() { return cursors; }

    public void m_222255_(LevelAccessor level, BlockPos origin, RandomSource random, boolean spreadVeins) {
        for (ChargeCursor c : cursors) {
            BlockPos ground = level.m_8055_(c.pos).m_60795_() ? c.pos.m_7495_() : c.pos;
            if (REPLACEABLE.contains(level.m_8055_(ground).m_60734_())) level.m_7731_(ground, Blocks.f_220855_.m_49966_(), 3);
            c.pos = ground.m_7918_(random.m_188503_(3) - 1, 1, random.m_188503_(3) - 1);
            c.charge = Math.max(0, c.charge - 1 - random.m_188503_(3));
        }
        cursors.removeIf(c -> c.charge <= 0);
    }

    public static class ChargeCursor {
        private BlockPos pos;
        private int charge;

        ChargeCursor(BlockPos pos, int charge) { this.pos = pos; this.charge = charge; }

    }
}
