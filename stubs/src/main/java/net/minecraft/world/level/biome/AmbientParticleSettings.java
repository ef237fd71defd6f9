// Stand-in for Minecraft's AmbientParticleSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class AmbientParticleSettings {
}
