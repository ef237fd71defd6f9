// Stand-in for Minecraft's Biome (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class Biome {
}
