// Stand-in for Minecraft's BlockParticleOption (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
