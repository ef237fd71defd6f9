// Stand-in for Minecraft's ArmorMaterial (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
