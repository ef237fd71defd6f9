// Stand-in for Minecraft's NoneFeatureConfiguration (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration {
}
