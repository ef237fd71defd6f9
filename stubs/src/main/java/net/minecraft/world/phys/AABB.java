// Stand-in for Minecraft's AABB (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys;

public class AABB {
}
