// Stand-in for Minecraft's LevelChunk (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
