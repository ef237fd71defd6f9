// Stand-in for Minecraft's SeaPickleBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class SeaPickleBlock extends BushBlock {
}
