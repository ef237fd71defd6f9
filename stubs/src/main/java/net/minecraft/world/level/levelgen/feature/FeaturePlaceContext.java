// Stand-in for Minecraft's FeaturePlaceContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<T> {
}
