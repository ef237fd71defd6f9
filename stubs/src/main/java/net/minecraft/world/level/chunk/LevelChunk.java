// Stand-in for Minecraft's LevelChunk (not the real library): a 16-wide column view onto the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }

    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public int m_141928_() { return level.m_141928_(); }

    /**
     * Writes through to the level with flag 2 and ignores isMoving; the game sets the chunk's own
     * section data.
     */
    @Override public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.m_8055_(pos);
        return level.m_7731_(pos, state, 2) ? old : null;
    }

    /**
     * Builds new section views on every call; the game returns the chunk's stored array.
     */
    @Override public LevelChunkSection[] m_7103_() {
        int n = m_141928_() >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[n];
        for (int i = 0; i < n; i++) sections[i] = new LevelChunkSection(level, chunkPos.m_45604_(), m_141937_() + (i << 4), chunkPos.m_45605_());
        return sections;
    }
}
