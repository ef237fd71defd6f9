// Stand-in for Minecraft's Difficulty (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
