/*
 * Binds a block to the registered glowing memory block entity type; it holds no state and adds no
 * behavior of its own.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GlowingMemoryBlockEntity extends BlockEntity {


    public GlowingMemoryBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.GLOWING_MEMORY_BLOCK_ENTITY.get(), pos, state);
    }
}
