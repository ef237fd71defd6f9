// Stand-in for Minecraft's Vec3i (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public class Vec3i {
}
