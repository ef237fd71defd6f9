// Stand-in for Minecraft's StairBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
}
