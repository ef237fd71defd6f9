// Stand-in for Minecraft's LiquidBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
