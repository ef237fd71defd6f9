// Stand-in for Minecraft's FeatureConfiguration (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
