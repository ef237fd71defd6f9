// Stand-in for Minecraft's Rarity (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
