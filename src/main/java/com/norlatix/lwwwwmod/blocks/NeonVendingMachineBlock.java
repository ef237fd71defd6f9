/*
 * Two-wide, two-tall machine built from four cells of this block, each carrying the shared FACING
 * and its own PART index. Placement checks that all four cells are replaceable, then setPlacedBy
 * writes the three extra cells. Removing any cell removes the rest, using originOf to find the
 * origin from any cell. Only the origin gets a NeonVendingMachineBlockEntity, and a right-click on
 * any cell opens trading through VendingTradeService on the server.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.NeonVendingMachineBlockEntity;
import com.norlatix.lwwwwmod.vending.VendingTradeService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 霓虹自动售货机：占 2 宽 2 高四格。PART 是该格在 machineCells 中的序号，0 为原点，只有原点带方块实体。
 * 右键任意一格打开售货交易界面。
 */
public class NeonVendingMachineBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = f_54117_;
    /**
     * 0 is the origin, 1 is above it, 2 is to the right and 3 is above the right cell, matching
     * the index order of machineCells.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 3);

    public NeonVendingMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    /**
     * 顺序：原点、原点上方、右侧（朝向顺时针方向）、右侧上方。
     */
    public static List<BlockPos> machineCells(BlockPos origin, Direction facing) {
        // Worked example: facing north turns clockwise to east, so origin (0,0,0) yields (0,0,0),
        // (0,1,0), (1,0,0) and (1,1,0).
        BlockPos side = origin.m_121945_(facing.m_122427_());
        return List.of(origin, origin.m_7494_(), side, side.m_7494_());
    }

    private static BlockPos originOf(BlockPos pos, BlockState state) {
        int part = state.m_61143_(PART);
        // This inverts machineCells: odd parts step down one, and parts 2 and 3 step
        // counter-clockwise. For example, part 3 at (1,1,0) facing north goes down to (1,0,0),
        // then west to (0,0,0).
        BlockPos origin = part % 2 == 1 ? pos.m_7495_() : pos;
        return part >= 2 ? origin.m_121945_(state.m_61143_(FACING).m_122428_()) : origin;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The machine faces back toward the placing player.
        Direction facing = context.m_8125_().m_122424_();
        for (BlockPos cell : machineCells(context.m_8083_(), facing)) {
            // If any of the four cells is not replaceable, returning null refuses the placement.
            if (!context.m_43725_().m_8055_(cell).m_247087_()) {
                return null;
            }
        }
        return this.m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        List<BlockPos> cells = machineCells(pos, state.m_61143_(FACING));
        for (int i = 1; i < cells.size(); i++) {
            // Each extra cell copies the origin's state with its own PART value. Flag 3 updates
            // neighbours and clients.
            level.m_7731_(cells.get(i), state.m_61124_(PART, i), 3);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // 任意一格被移除时拆掉整台机器；已被移除的格子不再是本方块，所以不会循环
        if (!state.m_60713_(newState.m_60734_())) {
            for (BlockPos cell : machineCells(originOf(pos, state), state.m_61143_(FACING))) {
                // Only cells that still hold this block are removed, so an already-removed cell or
                // a foreign block is left alone.
                if (!cell.equals(pos) && level.m_8055_(cell).m_60713_(this)) {
                    level.m_7471_(cell, false);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            VendingTradeService.open(serverPlayer);
        }
        // Returns success on the client and consume on the server, whether or not the service
        // opened anything.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Cells 1 to 3 get no block entity, so per-machine block entity data exists only at the
        // origin.
        return state.m_61143_(PART) == 0 ? new NeonVendingMachineBlockEntity(pos, state) : null;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
