// Stand-in for Minecraft's ItemParticleOption (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class ItemParticleOption implements ParticleOptions {
}
