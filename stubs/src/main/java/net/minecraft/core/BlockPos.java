// Stand-in for Minecraft's BlockPos (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public class BlockPos extends Vec3i {
}
