// Stand-in for Minecraft's RotatedPillarBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {
}
