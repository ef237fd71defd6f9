// Stand-in for Minecraft's Enchantments (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
