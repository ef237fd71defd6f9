// Stand-in for Minecraft's Difficulty (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public enum Difficulty {
}
