/*
 * A plain block with no behaviour beyond the properties passed in when it is constructed.
 */
package com.norlatix.lwwwwmod.blocks;

import net.minecraft.world.level.block.Block;

/**
 * 腐化记忆方块
 */
public class CorruptedMemoryBlock extends Block {

    public CorruptedMemoryBlock(Properties properties) {
        super(properties);
    }
}
