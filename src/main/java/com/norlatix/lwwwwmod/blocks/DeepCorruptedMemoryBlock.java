/*
 * A plain block whose behaviour comes entirely from the properties given to its constructor.
 */
package com.norlatix.lwwwwmod.blocks;

import net.minecraft.world.level.block.Block;

/**
 * 深层腐化记忆方块
 */
public class DeepCorruptedMemoryBlock extends Block {

    public DeepCorruptedMemoryBlock(Properties properties) {
        super(properties);
    }
}
