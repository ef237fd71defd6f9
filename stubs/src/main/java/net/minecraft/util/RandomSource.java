// Stand-in for Minecraft's RandomSource (not the real library): only the members lwwwwmod uses.
package net.minecraft.util;

public interface RandomSource {
}
