// Stand-in for Minecraft's ChunkGenerator (not the real library): only the members lwwwwmod uses.
// The stand-in levels keep flat ground, so generation steps place nothing; they stay as targets of the mod's mixins. A server
// level's chunk runs the decoration step once, on its first request.
package net.minecraft.world.level.chunk;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return net.minecraft.world.level.Level.GROUND_TOP + 1;
    }

    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {}
    public void m_223076_(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {}
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}
}
