// Stand-in for Minecraft's NoiseGeneratorSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

public class NoiseGeneratorSettings {
}
