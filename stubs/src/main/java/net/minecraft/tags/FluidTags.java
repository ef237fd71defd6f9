// Stand-in for Minecraft's FluidTags (not the real library): only the members lwwwwmod uses.
package net.minecraft.tags;

public class FluidTags {
}
