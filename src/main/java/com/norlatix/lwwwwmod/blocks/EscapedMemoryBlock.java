/*
 * Stores items in its block entity through right-clicks. A held item is deposited one unit at a
 * time, an empty hand takes everything back, and turning the block into another block spills the
 * contents on the ground. All item moves run on the server; the client only mirrors the
 * interaction result.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.EscapedMemoryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 逃逸记忆方块：手持物品右键存入一件（最多 5 件），空手右键取回全部，破坏时掉落
 */
public class EscapedMemoryBlock extends Block implements EntityBlock {

    public EscapedMemoryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Without the expected block entity, the click falls through to normal item use.
        if (!(level.m_7702_(pos) instanceof EscapedMemoryBlockEntity memory)) {
            return InteractionResult.PASS;
        }
        ItemStack heldItem = player.m_21120_(hand);
        if (heldItem.m_41619_()) {
            if (memory.isEmpty()) {
                return InteractionResult.PASS;
            }
            if (!level.f_46443_) {
                // Each extracted stack first tries the player's inventory, and whatever does not
                // fit is dropped at the player.
                for (ItemStack stack : memory.extractAll()) {
                    if (!player.m_150109_().m_36054_(stack)) {
                        player.m_36176_(stack, false);
                    }
                }
            }
            // Returns success on the client so the hand swings, and consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (memory.isFull()) {
            return InteractionResult.FAIL;
        }
        // The add runs before the creative check, so creative players still deposit a unit while
        // keeping their item. A rejected add leaves the held stack untouched.
        if (!level.f_46443_ && memory.addItem(heldItem) && !player.m_150110_().f_35937_) {
            heldItem.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Items drop only when the block turns into a different block, so a state change on the
        // same block keeps the stored items.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof EscapedMemoryBlockEntity memory) {
            for (ItemStack stack : memory.extractAll()) {
                Block.m_49840_(level, pos, stack);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EscapedMemoryBlockEntity(pos, state);
    }
}
