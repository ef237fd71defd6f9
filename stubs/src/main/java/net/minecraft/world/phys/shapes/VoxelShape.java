// Stand-in for Minecraft's VoxelShape (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
