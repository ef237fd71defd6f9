// Stand-in for Minecraft's DoubleBlockHalf (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
