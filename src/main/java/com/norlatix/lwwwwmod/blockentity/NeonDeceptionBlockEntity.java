/*
 * A block entity with no state or behaviour of its own; it only ties a position and block state to
 * NEON_DECEPTION_BLOCK_ENTITY.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NeonDeceptionBlockEntity extends BlockEntity {
    public NeonDeceptionBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.NEON_DECEPTION_BLOCK_ENTITY.get(), pos, state);
    }
}
