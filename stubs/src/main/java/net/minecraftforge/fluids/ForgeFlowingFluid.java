// Stand-in for Forge's ForgeFlowingFluid (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

public abstract class ForgeFlowingFluid extends Fluid {
}
