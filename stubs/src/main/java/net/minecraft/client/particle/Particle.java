// Stand-in for Minecraft's Particle (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

public abstract class Particle {
}
