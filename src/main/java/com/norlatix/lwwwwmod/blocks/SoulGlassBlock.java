/*
 * Defines a block that, when a player breaks it, may release a MemoryButterflyEntity at the
 * block's centre. The roll happens only where level.f_46443_ is false, while the
 * GameRules.f_46136_ rule is on, for a player whose m_7500_() is false, and when the held tool
 * lacks the enchantment tested into hasSilkTouch. The dimension then sets the odds: 0.5 in
 * Level.f_46428_, 0.1 in ModDimensions.UNIVERSE_41, and no roll anywhere else. The face overrides
 * let two adjacent copies of this block hide the faces between them.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.EntityRegister;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class SoulGlassBlock extends Block {

    public SoulGlassBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) {
        return 0;
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacentBlockState, Direction side) {
        // True for any side when the adjacent state is this same block; for any other neighbour
        // the parent class decides.
        return adjacentBlockState.m_60713_(this) || super.m_6104_(state, adjacentBlockState, side);
    }

    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        // Hides a neighbour's face only when that neighbour is this same block, so faces against
        // any other block are left alone.
        return neighborState.m_60713_(this);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The parent's break handling runs first, so the butterfly roll below only adds to it.
        super.m_5707_(level, pos, state, player);

        if (!level.f_46443_ && level.m_46469_().m_46207_(GameRules.f_46136_) && !player.m_7500_()) {
            ItemStack tool = player.m_21205_();
            boolean hasSilkTouch = net.minecraft.world.item.enchantment.EnchantmentHelper.getTagEnchantmentLevel(
                    net.minecraft.world.item.enchantment.Enchantments.f_44985_, tool) > 0;

            if (!hasSilkTouch) {
                boolean isOverworld = level.m_46472_() == Level.f_46428_;
                boolean isUniverse41 = level.m_46472_() == com.norlatix.lwwwwmod.dimension.ModDimensions.UNIVERSE_41;

                if (isOverworld || isUniverse41) {
                    float spawnChance = isOverworld ? 0.5f : 0.1f;
                    // Example: a draw of 0.3 spawns a butterfly in the Level.f_46428_ case (0.3 <
                    // 0.5) but not in UNIVERSE_41 (0.3 is not below 0.1).
                    if (level.f_46441_.m_188501_() < spawnChance) {
                        spawnMemoryButterfly(level, pos);
                    }
                }
            }
        }
    }

    private void spawnMemoryButterfly(Level level, BlockPos pos) {
        var butterflyType = EntityRegister.MEMORY_BUTTERFLY.get();
        var butterfly = new com.norlatix.lwwwwmod.entity.MemoryButterflyEntity(butterflyType, level);
        butterfly.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        // Each axis uses its own draw: sideways speed is a tenth of that draw's distance from 0.5,
        // and upward speed is 0.1 plus a fifth of its draw, so draws of 0.5 give (0, 0.2, 0).
        butterfly.m_20334_(
                (level.f_46441_.m_188500_() - 0.5) * 0.1,
                level.f_46441_.m_188500_() * 0.2 + 0.1,
                (level.f_46441_.m_188500_() - 0.5) * 0.1
        );
        level.m_7967_(butterfly);
    }
}
