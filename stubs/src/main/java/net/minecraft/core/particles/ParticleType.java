// Stand-in for Minecraft's ParticleType (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
