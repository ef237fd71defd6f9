// Stand-in for Minecraft's FinishedRecipe (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.recipes;

public class FinishedRecipe {
}
