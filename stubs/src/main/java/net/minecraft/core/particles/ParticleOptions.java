// Stand-in for Minecraft's ParticleOptions (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
