// Stand-in for Minecraft's DimensionType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
