// Stand-in for Minecraft's Ingredient (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
