// Stand-in for Minecraft's EnchantmentHelper (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
