// Stand-in for Minecraft's RecipeType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
    public static final RecipeType<?> f_44108_ = new RecipeType<>();
}
