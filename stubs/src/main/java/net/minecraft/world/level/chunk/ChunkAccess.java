// Stand-in for Minecraft's ChunkAccess (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
