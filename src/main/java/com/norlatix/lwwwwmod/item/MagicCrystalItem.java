package com.norlatix.lwwwwmod.item;

import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.level.block.Block;

/**
 * The NORMAL magic crystal of MagicCrystalType. Like a seed it places its block, the crystal
 * flora, while keeping its own item name.
 */
public class MagicCrystalItem extends ItemNameBlockItem {
    public MagicCrystalItem(Block block, Properties properties) {
        super(block, properties);
    }
}
