// Stand-in for Minecraft's BiomeDefaultFeatures (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen;

public class BiomeDefaultFeatures {
}
