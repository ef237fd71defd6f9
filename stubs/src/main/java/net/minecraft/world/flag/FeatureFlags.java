// Stand-in for Minecraft's FeatureFlags (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.flag;

public class FeatureFlags {
}
