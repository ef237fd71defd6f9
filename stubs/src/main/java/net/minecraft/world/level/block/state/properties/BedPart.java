// Stand-in for Minecraft's BedPart (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
