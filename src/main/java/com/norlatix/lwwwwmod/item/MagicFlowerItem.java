/*
 * Adds nothing to BlockItem: placement and naming come from the block passed in.
 */
package com.norlatix.lwwwwmod.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Places the magic flower block.
 */
public class MagicFlowerItem extends BlockItem {
    public MagicFlowerItem(Block block, Properties properties) {
        super(block, properties);
    }
}
