// Stand-in for Minecraft's ParticleProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
}
