// Stand-in for Minecraft's Unit (not the game's code): only the members lwwwwmod uses.
package net.minecraft.util;

public enum Unit { INSTANCE }
