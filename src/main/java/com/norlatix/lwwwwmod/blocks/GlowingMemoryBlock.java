/*
 * Gives each placed position a GlowingMemoryBlockEntity. No ticker is registered, so that entity
 * is never ticked, and the block keeps the default render shape.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.GlowingMemoryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 发光记忆方块，发光层由 GlowingMemoryBlockRenderer 绘制
 */
public class GlowingMemoryBlock extends Block implements EntityBlock {

    public GlowingMemoryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Creates a fresh entity for each position; nothing else is set on it here.
        return new GlowingMemoryBlockEntity(pos, state);
    }
}
