// Stand-in for Minecraft's ChestBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class ChestBlock extends Block implements EntityBlock {
}
