// Stand-in for Minecraft's Heightmap (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
