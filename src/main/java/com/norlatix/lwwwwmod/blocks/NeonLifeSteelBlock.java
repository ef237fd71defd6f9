/*
 * Declares a pillar-style block that adds nothing of its own, passing its properties straight to
 * RotatedPillarBlock.
 */
package com.norlatix.lwwwwmod.blocks;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 霓虹生命钢方块类
 */
public class NeonLifeSteelBlock extends RotatedPillarBlock {
    public NeonLifeSteelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
