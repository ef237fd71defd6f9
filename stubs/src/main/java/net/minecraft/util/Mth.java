// Stand-in for Minecraft's Mth (not the real library): only the members lwwwwmod uses.
package net.minecraft.util;

public class Mth {
}
