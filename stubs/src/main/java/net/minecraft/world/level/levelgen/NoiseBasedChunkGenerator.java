// Stand-in for Minecraft's NoiseBasedChunkGenerator (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
}
