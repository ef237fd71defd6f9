// Stand-in for Minecraft's FeatureFlagSet (not the game's code): the value FeatureFlags holds.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
