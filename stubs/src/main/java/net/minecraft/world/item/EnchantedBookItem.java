// Stand-in for Minecraft's EnchantedBookItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
}
