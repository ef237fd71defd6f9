// Stand-in for Minecraft's ItemStack (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class ItemStack {
}
