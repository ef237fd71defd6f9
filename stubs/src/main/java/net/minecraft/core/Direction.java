// Stand-in for Minecraft's Direction (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public enum Direction {
}
