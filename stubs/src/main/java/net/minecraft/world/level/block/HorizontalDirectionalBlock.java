// Stand-in for Minecraft's HorizontalDirectionalBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
}
