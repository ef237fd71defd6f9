// Stand-in for Minecraft's AquaticPlacements (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen.placement;

public class AquaticPlacements {
}
