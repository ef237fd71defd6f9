// Stand-in for Minecraft's BlockBehaviour (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
