// Stand-in for Minecraft's NaturalSpawner (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    /**
     * The entity type is ignored here; Minecraft passes it to its per-block spawn checks.
     */
    public static boolean m_47051_(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        if (placement == null || !level.m_46749_(pos)) return false;
        return switch (placement.name()) {
            case "IN_WATER" -> !level.m_6425_(pos).m_76178_() && !level.m_8055_(pos.m_7494_()).m_280555_();
            case "IN_LAVA" -> !level.m_6425_(pos).m_76178_();
            case "ON_GROUND" -> level.m_8055_(pos.m_7495_()).m_280296_() && !level.m_8055_(pos).m_280555_() && !level.m_8055_(pos.m_7494_()).m_280555_();
            default -> true;
        };
    }
}
