// Stand-in for Minecraft's Container (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public interface Container {
}
