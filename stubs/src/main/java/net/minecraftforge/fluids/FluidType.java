// Stand-in for Forge's FluidType (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fluids;

public class FluidType {
}
