// Stand-in for Minecraft's BlockState (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state;

public class BlockState {
}
