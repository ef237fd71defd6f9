/*
 * Decides whether a stack can receive magic: items in the lwwwwmod:infusable_weapons tag qualify,
 * and otherwise any sword, bow, crossbow, shield or armor item does.
 */
package com.norlatix.lwwwwmod.magic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

public final class InfusableWeapons {
    public static final TagKey<Item> INFUSABLE_WEAPONS = ItemTags.create(new ResourceLocation("lwwwwmod", "infusable_weapons"));

    private InfusableWeapons() {
    }

    public static boolean isInfusable(ItemStack stack) {
        // Checked before the tag, so a stack for which m_41619_ is true is never infusable,
        // whatever its item.
        if (stack.m_41619_()) {
            return false;
        }
        // The tag can only add items; it cannot exclude a sword or armor item, since those still
        // pass the instanceof test below.
        if (stack.m_204117_(INFUSABLE_WEAPONS)) {
            return true;
        }
        Item item = stack.m_41720_();
        return item instanceof SwordItem
            || item instanceof BowItem
            || item instanceof CrossbowItem
            || item instanceof ShieldItem
            || item instanceof ArmorItem;
    }
}
