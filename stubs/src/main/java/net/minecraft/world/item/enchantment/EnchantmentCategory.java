// Stand-in for Minecraft's EnchantmentCategory (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory {
}
