// Stand-in for Minecraft's ChunkStatus (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
