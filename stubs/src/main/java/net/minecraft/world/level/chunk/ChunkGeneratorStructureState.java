// Stand-in for Minecraft's ChunkGeneratorStructureState (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
