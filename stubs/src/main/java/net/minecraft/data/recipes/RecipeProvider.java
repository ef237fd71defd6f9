// Stand-in for Minecraft's RecipeProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.recipes;

public class RecipeProvider {
}
