// Stand-in for Minecraft's Ingredient (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    @Override
    public boolean test(ItemStack stack) { return stack != null && items.contains(stack.m_41720_()); }
}
