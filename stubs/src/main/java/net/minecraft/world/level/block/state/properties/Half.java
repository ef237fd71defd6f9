// Stand-in for Minecraft's Half (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
