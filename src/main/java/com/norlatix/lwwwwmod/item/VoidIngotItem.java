package com.norlatix.lwwwwmod.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Epic-rarity, fire-resistant ingot, like the void pickaxe.
 */
public class VoidIngotItem extends Item {
    public VoidIngotItem() {
        super(new Properties()
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }
}
