// Stand-in for Minecraft's Item (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
}
