// Stand-in for Minecraft's Vec3 (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys;

public class Vec3 {
}
