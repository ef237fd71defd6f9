// Stand-in for Minecraft's Explosion (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breakBlocks;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, boolean breakBlocks) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.breakBlocks = breakBlocks;
    }


    void explode() {
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity e : level.m_6249_(source, box, Entity::m_6084_)) {
            double d = Math.sqrt(e.m_20275_(x, y, z)) / reach;
            // Blocks in between give no cover and no knockback is applied, unlike Minecraft, which
            // scales damage by how much of the entity the blast reaches and pushes it away.
            if (d <= 1.0) e.m_6469_(level.m_269111_().m_269036_(source, source), (float) ((1.0 - d) * reach * 7.0 + 1.0) / 2.0F);
        }
        if (!breakBlocks || level.f_46443_) return;
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    BlockState s = level.m_8055_(p);
                    if (!s.m_60795_() && s.m_60734_().m_155943_() >= 0 && s.m_60734_().m_7325_() < radius * 2) level.m_46953_(p, true, source);
                }
    }
}
