// Stand-in for Minecraft's UseAnim (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, BOW, SPEAR }
