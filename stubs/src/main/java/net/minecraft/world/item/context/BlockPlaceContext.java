// Stand-in for Minecraft's BlockPlaceContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
}
