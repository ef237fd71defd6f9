// Stand-in for Minecraft's BiomeGenerationSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class BiomeGenerationSettings {
}
