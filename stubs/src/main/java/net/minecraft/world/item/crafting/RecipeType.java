// Stand-in for Minecraft's RecipeType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
}
