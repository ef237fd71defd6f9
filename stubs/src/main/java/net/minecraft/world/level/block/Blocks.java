// Stand-in for Minecraft's Blocks (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class Blocks {
}
