// Stand-in for Minecraft's Enchantment (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
