/*
 * Calls NeonGridSteelBlock.syncAfterPlacement once, on the first server tick after this block
 * entity is created or loaded.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.norlatix.lwwwwmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NeonGridSteelBlockEntity extends BlockEntity {
    /**
     * Not saved, so each reload or new placement triggers one more sync.
     */
    private boolean needsSync = true;

    public NeonGridSteelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.NEON_GRID_STEEL_BLOCK_ENTITY.get(), pos, state);
    }

    public void tickSync(Level level, BlockPos pos, BlockState state) {
        if (!needsSync) {
            return;
        }
        // Cleared before the side check, so client copies also stop after one call without
        // syncing.
        needsSync = false;
        if (level.f_46443_) {
            return;
        }
        NeonGridSteelBlock.syncAfterPlacement(level, pos);
    }
}
