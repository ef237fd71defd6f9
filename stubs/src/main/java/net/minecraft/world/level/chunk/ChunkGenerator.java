// Stand-in for Minecraft's ChunkGenerator (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
