// Stand-in for Minecraft's StructureStart (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) { this.structure = structure; this.box = box; }

    public BoundingBox m_73601_() { return box; }

    /**
     * Places nothing in this stub; Minecraft's placeInChunk places each piece meeting the chunk
     * box.
     */
    public void m_226850_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {}
}
