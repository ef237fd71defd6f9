// Part of the stand-ins for Minecraft's level (not the real library): full-cube collision test used by LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

final class NoCollision {
    private NoCollision() {}

    /**
     * Counts any solid block the box overlaps as a full cube, while the game tests each block's
     * actual collision shape.
     */
    static boolean free(LevelReader level, AABB box, Entity entity) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (level.m_8055_(p.m_122178_(x, y, z)).m_280555_()) return false;
        if (entity != null)
            for (Entity other : level.m_45933_(entity, box))
                if (other.m_5829_()) return false;
        return true;
    }
}
