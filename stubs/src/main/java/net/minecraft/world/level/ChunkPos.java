// Stand-in for Minecraft's ChunkPos (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public class ChunkPos {
}
