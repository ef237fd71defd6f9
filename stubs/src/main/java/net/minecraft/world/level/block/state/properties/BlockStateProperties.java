// Stand-in for Minecraft's BlockStateProperties (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
