// Stand-in for Minecraft's SpriteSet (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

public interface SpriteSet {
}
