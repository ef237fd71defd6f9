// Stand-in for Minecraft's Vec3Argument (not the real library): only the members lwwwwmod uses.
package net.minecraft.commands.arguments.coordinates;

public class Vec3Argument {
}
