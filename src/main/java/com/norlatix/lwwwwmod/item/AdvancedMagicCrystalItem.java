package com.norlatix.lwwwwmod.item;

import net.minecraft.world.item.Item;

/**
 * The ADVANCED magic crystal of MagicCrystalType, used as infusion fuel.
 */
public class AdvancedMagicCrystalItem extends Item {
    public AdvancedMagicCrystalItem(Properties properties) {
        super(properties);
    }
}
