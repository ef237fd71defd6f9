// Stand-in for Minecraft's ParticleRenderType (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

public interface ParticleRenderType {
}
