// Stand-in for Minecraft's TextureSheetParticle (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends Particle {
}
