// Stand-in for Minecraft's EnchantmentInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

public class EnchantmentInstance {
}
