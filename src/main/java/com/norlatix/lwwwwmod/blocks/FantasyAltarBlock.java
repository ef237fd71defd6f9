/*
 * Horizontal-facing altar that starts its block entity's countdown when clicked with
 * FANTASY_ALTAR_KEY. A click is refused when the altar is already active or when
 * isDreamEaterNearby reports one within CHECK_RADIUS. Otherwise the server consumes one key (not
 * in creative) and calls activate. The block entity is ticked only on the server and is drawn
 * through the animated entity render path.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.FantasyAltarBlockEntity;
import com.norlatix.lwwwwmod.init.ItemInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 幻想祭坛：用 FANTASY_ALTAR_KEY 激活，倒计时结束后在前方召唤佣食梦魇（见 FantasyAltarBlockEntity）
 */
public class FantasyAltarBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = f_54117_;
    /**
     * Clicks pass through while this is true. It starts false, and this class never writes it
     * afterwards.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    private static final int CHECK_RADIUS = 50; // 附近已有佣食梦魇时拒绝激活

    public FantasyAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ACTIVE);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is taken from the player's horizontal looking direction at placement, not from
        // its opposite.
        return this.m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack itemInHand = player.m_21120_(hand);
        // Returning PASS lets the held item act normally, for example when holding anything but
        // the key.
        if (state.m_61143_(ACTIVE) || itemInHand.m_41720_() != ItemInit.FANTASY_ALTAR_KEY.get()) {
            return InteractionResult.PASS;
        }
        // The nearby check runs on both sides, so the client also reports the failed interaction
        // instead of a success swing.
        if (!(level.m_7702_(pos) instanceof FantasyAltarBlockEntity altar)
                || altar.isDreamEaterNearby(level, pos, CHECK_RADIUS)) {
            return InteractionResult.FAIL;
        }
        if (!level.f_46443_) {
            if (!player.m_150110_().f_35937_) {
                itemInHand.m_41774_(1);
            }
            // The key is taken in the same server branch just before activation, so outside
            // creative the altar never activates without the cost.
            altar.activate();
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FantasyAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker, so the client never runs the countdown logic.
        if (level.f_46443_) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof FantasyAltarBlockEntity altar) {
                // The block entity is passed twice: once as the ticked instance and once as the
                // last argument of its tick.
                altar.tick(lvl, pos, st, altar);
            }
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
