// Stand-in for Minecraft's LevelReader (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();
    int m_5736_();
    int m_6924_(Heightmap.Types type, int x, int z);
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load);
    List<Entity> m_45933_(Entity except, AABB box);

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /**
     * Always true here, unlike Minecraft, which checks that the chunk is loaded.
     */
    default boolean m_7232_(int x, int z) { return true; }
    /**
     * Checks build height only, where Minecraft checks the chunk holding pos.
     */
    default boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }
    default boolean m_46805_(BlockPos pos) { return m_46749_(pos); }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    default boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }
    default int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : m_8055_(pos).m_60791_();
    }
    default int m_45524_(BlockPos pos, int skyDarken) { return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken, m_45517_(LightLayer.BLOCK, pos)); }
    default boolean m_45772_(AABB box) { return NoCollision.free(this, box, null); }
    default boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }
    default boolean m_45756_(Entity entity, AABB box) { return NoCollision.free(this, box, entity); }
}
