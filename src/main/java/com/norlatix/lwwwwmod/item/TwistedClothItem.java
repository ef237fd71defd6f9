/*
 * Defines a plain item that burns for a fixed time and adds two keyed description lines to its
 * tooltip, ahead of any lines the superclass adds.
 */
package com.norlatix.lwwwwmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class TwistedClothItem extends Item {
    public TwistedClothItem() {
        super(new Item.Properties());
    }

    @Override
    public int getBurnTime(ItemStack itemStack, @Nullable RecipeType<?> recipeType) {
        // 设置燃烧时间为2000 ticks，相当于100秒
        return 2000;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.lwwwwmod.twisted_cloth.description"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.twisted_cloth.description2"));
        // Called last, so the superclass's lines come after the two custom lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
