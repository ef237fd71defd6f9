// Stand-in for Minecraft's ParticleTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

public class ParticleTypes {
}
