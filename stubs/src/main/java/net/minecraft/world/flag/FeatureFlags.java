// Stand-in for Minecraft's FeatureFlags (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet f_244332_ = new FeatureFlagSet();
}
