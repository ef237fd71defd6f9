/*
 * Work table whose right-click opens the block entity's menu from the server, sending the position
 * so the client can build its side of the menu. Its block entity runs serverTick on every server
 * tick. The contents are spilled through dropContents only when the block is replaced by a
 * different block, and drawing uses the animated entity render path.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.MagicInfusionTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 魔法灌注台：右键打开 MagicInfusionTableMenu，WORKING 表示灌注进行中
 */
public class MagicInfusionTableBlock extends Block implements EntityBlock {
    /**
     * Starts false; this class never changes it.
     */
    public static final BooleanProperty WORKING = BooleanProperty.m_61465_("working");

    public MagicInfusionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WORKING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WORKING);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The client returns success at once so the hand swings, and the server does the
            // opening.
            return InteractionResult.SUCCESS;
        }
        // 客户端菜单构造器从缓冲区读取方块坐标
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof MagicInfusionTableBlockEntity table) {
            // The table itself is the menu provider, and pos is the extra data written into the
            // buffer for the client.
            NetworkHooks.openScreen(serverPlayer, table, pos);
        }
        // Returns consume even when the block entity is missing, so on the server a click never
        // falls through to item use.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // 只有换成别的方块时才掉落物品，WORKING 切换不算
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof MagicInfusionTableBlockEntity table) {
            // Items go into the world before the super call removes the block entity.
            table.dropContents();
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MagicInfusionTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker, so the client never runs serverTick.
        if (level.f_46443_) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof MagicInfusionTableBlockEntity table) {
                table.serverTick();
            }
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
