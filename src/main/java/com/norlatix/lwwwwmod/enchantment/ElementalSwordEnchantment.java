/*
 * Base class for elemental sword enchantments: checkCompatibility rejects any other
 * ElementalSwordEnchantment, then defers to SwordEnchantment.
 */
package com.norlatix.lwwwwmod.enchantment;

import net.minecraft.world.item.enchantment.Enchantment;

public abstract class ElementalSwordEnchantment extends SwordEnchantment {
    protected ElementalSwordEnchantment(Rarity rarity) {
        super(rarity);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (other instanceof ElementalSwordEnchantment) {
            return false;
        }
        return super.m_5975_(other);
    }
}
