// Stand-in for Minecraft's BlockItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
