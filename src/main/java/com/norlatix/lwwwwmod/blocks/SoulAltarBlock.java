/*
 * Altar activated by clicking with SOUL_KEY: the server consumes one key (not in creative) and
 * calls activate on its block entity. That block entity is ticked only on the server. Clicks pass
 * through while ACTIVE is set or when anything but the key is held, and drawing uses the animated
 * entity render path.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.SoulAltarBlockEntity;
import com.norlatix.lwwwwmod.init.ItemInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 灵魂祭坛：用 SOUL_KEY 激活，倒计时结束后召唤 ThunderRex（见 SoulAltarBlockEntity）
 */
public class SoulAltarBlock extends Block implements EntityBlock {
    /**
     * Starts false, and this class never writes it afterwards.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public SoulAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack itemInHand = player.m_21120_(hand);
        // Returning PASS here lets any other held item behave normally.
        if (state.m_61143_(ACTIVE) || itemInHand.m_41720_() != ItemInit.SOUL_KEY.get()) {
            return InteractionResult.PASS;
        }
        // Without the block entity the server does nothing, yet both sides still report success.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof SoulAltarBlockEntity altar) {
            if (!player.m_150110_().f_35937_) {
                // The key is taken in the same server branch just before activate, so outside
                // creative activation never happens without the cost.
                itemInHand.m_41774_(1);
            }
            altar.activate();
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SoulAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no client ticker, so the block entity's tick runs only on the server.
        if (level.f_46443_) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof SoulAltarBlockEntity altar) {
                // The entity is passed both as the ticked instance and as the last argument of its
                // tick.
                altar.tick(lvl, pos, st, altar);
            }
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
