/*
 * Two-block-tall underwater plant whose halves, placement and survival all come from
 * TallSeagrassBlock.
 */
package com.norlatix.lwwwwmod.blocks;

import net.minecraft.world.level.block.TallSeagrassBlock;

/**
 * 白色海草，两格高，HALF 属性来自 TallSeagrassBlock
 */
public class WhiteSeagrassBlock extends TallSeagrassBlock {

    public WhiteSeagrassBlock(Properties properties) {
        super(properties);
    }
}
