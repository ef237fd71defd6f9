// Stand-in for Minecraft's SculkSpreader (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public class SculkSpreader {
    private final List<ChargeCursor> cursors = new ArrayList<>();

    public static SculkSpreader m_222274_() { return new SculkSpreader(); }

    public void m_222266_(BlockPos pos, int charge) { cursors.add(new ChargeCursor(pos.m_7949_(), charge)); }
    public List<ChargeCursor> m_222283_() { return cursors; }

    public void m_222255_(LevelAccessor level, BlockPos origin, RandomSource random, boolean spreadVeins) {
        for (ChargeCursor c : cursors) c.charge = Math.max(0, c.charge - 1 - random.m_188503_(3));
        cursors.removeIf(c -> c.charge <= 0);
    }

    public static class ChargeCursor {
        private final BlockPos pos;
        private int charge;

        ChargeCursor(BlockPos pos, int charge) { this.pos = pos; this.charge = charge; }

    }
}
