// Stand-in for Minecraft's SurfaceWaterDepthFilter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.placement;

public class SurfaceWaterDepthFilter {
}
