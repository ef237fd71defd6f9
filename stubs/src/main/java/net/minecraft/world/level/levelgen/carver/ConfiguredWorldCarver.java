// Stand-in for Minecraft's ConfiguredWorldCarver (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.carver;

public class ConfiguredWorldCarver<WC> {
}
