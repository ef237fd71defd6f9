// Stand-in for Forge's FluidInteractionRegistry (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fluids;

public class FluidInteractionRegistry {
}
