// Stand-in for Minecraft's TallSeagrassBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class TallSeagrassBlock extends BushBlock {
}
