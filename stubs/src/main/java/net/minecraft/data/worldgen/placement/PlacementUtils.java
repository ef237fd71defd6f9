// Stand-in for Minecraft's PlacementUtils (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen.placement;

public class PlacementUtils {
}
