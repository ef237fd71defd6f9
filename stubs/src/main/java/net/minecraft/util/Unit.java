// Stand-in for Minecraft's Unit (not the real library): only the members lwwwwmod uses.
package net.minecraft.util;

public class Unit {
}
