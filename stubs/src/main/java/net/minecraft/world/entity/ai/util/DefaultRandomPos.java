// Stand-in for Minecraft's DefaultRandomPos (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        return find(mob, horizontal, vertical, null);
    }

    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        return find(mob, horizontal, vertical, mob.m_20182_().m_82546_(avoid));
    }

    private static Vec3 find(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        RandomSource random = mob.m_217043_();
        // The first stable candidate is taken, while Minecraft scores all ten by the mob's
        // walk-target value and keeps the best.
        for (int i = 0; i < 10; i++) {
            int dx = random.m_188503_(2 * horizontal + 1) - horizontal;
            int dy = random.m_188503_(2 * vertical + 1) - vertical;
            int dz = random.m_188503_(2 * horizontal + 1) - horizontal;
            if (away != null && dx * away.f_82479_ + dz * away.f_82481_ < 0.0) continue;
            BlockPos pos = mob.m_20183_().m_7918_(dx, dy, dz);
            if (!mob.m_21573_().m_6342_(pos)) continue;
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        }
        return null;
    }
}
