// Stand-in for Minecraft's FluidState (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public class FluidState {
}
