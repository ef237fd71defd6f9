// Stand-in for Minecraft's DustParticleOptions (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
}
