// Stand-in for Minecraft's Direction (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

public enum Direction {
    DOWN(0, 0, -1, 0, -1), UP(1, 0, 1, 0, -1), NORTH(2, 0, 0, -1, 2), SOUTH(3, 0, 0, 1, 0), WEST(4, -1, 0, 0, 1), EAST(5, 1, 0, 0, 3);

    private final int data3d, sx, sy, sz, data2d;

    Direction(int data3d, int sx, int sy, int sz, int data2d) {
        this.data3d = data3d; this.sx = sx; this.sy = sy; this.sz = sz; this.data2d = data2d;
    }

    public int m_122411_() { return data3d; }
    public int m_122416_() { return data2d; }
    public int m_122429_() { return sx; }
    public int m_122430_() { return sy; }
    public int m_122431_() { return sz; }
    public Direction m_122424_() { return values()[data3d ^ 1]; }
    public Axis m_122434_() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }
    public AxisDirection m_122421_() { return sx + sy + sz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); }; }
    public Direction m_122428_() { return m_122427_().m_122424_(); }

    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }

    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // For a zero vector this returns DOWN, the first value, since every dot product of 0 beats
        // this start; Minecraft starts from Float.MIN_VALUE and returns NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.sx + y * d.sy + z * d.sz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;
        public boolean m_122479_() { return this != Y; }
    }

    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] dirs;

        Plane(Direction... dirs) { this.dirs = dirs; }

        public Stream<Direction> m_122557_() { return Arrays.stream(dirs); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(dirs).iterator(); }
    }
}
