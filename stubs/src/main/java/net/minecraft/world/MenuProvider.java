// Stand-in for Minecraft's MenuProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public interface MenuProvider {
}
