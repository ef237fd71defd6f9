/*
 * Base for weapon-category, main-hand enchantments. canEnchant accepts only non-empty stacks whose
 * item is a SwordItem or is in the given item tag; the handler's isSword repeats this same test.
 */
package com.norlatix.lwwwwmod.enchantment;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public abstract class SwordEnchantment extends Enchantment {
    protected SwordEnchantment(Rarity rarity) {
        super(rarity, EnchantmentCategory.WEAPON, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return stack.m_41720_() instanceof SwordItem || stack.m_204117_(ItemTags.f_271388_);
    }
}
