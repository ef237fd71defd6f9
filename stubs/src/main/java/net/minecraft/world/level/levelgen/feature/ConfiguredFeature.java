// Stand-in for Minecraft's ConfiguredFeature (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<T, U> {
}
