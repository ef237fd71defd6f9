// Stand-in for Minecraft's SimpleParticleType (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
