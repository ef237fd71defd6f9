// Stand-in for Minecraft's ItemDisplayContext (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum ItemDisplayContext { FIXED }
