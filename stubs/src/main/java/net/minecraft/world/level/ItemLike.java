// Stand-in for Minecraft's ItemLike (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface ItemLike {
}
