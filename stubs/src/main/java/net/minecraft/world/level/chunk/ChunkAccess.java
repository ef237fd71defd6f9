// Stand-in for Minecraft's ChunkAccess (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }

    public ChunkPos m_7697_() { return chunkPos; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);
    /**
     * The game's chunk holds its own sections array; here a subclass supplies it.
     */
    public abstract LevelChunkSection[] m_7103_();
}
