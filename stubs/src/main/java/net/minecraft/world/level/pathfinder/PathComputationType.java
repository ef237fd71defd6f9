// Stand-in for Minecraft's PathComputationType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
