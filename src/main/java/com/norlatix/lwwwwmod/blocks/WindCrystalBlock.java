/*
 * Crystal block that can hold water: it becomes waterlogged when placed into a water source and
 * then reports water as its fluid.
 */
package com.norlatix.lwwwwmod.blocks;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * 风晶方块，可含水（寒海地物把它放在水中）
 */
public class WindCrystalBlock extends Block implements SimpleWaterloggedBlock {
    /**
     * Shared waterlogged property, which defaults to false.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public WindCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WATERLOGGED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluid = context.m_43725_().m_6425_(context.m_8083_());
        // Only a still source counts, because flowing water reports a separate fluid type and so
        // leaves the crystal dry.
        return this.m_49966_().m_61124_(WATERLOGGED, fluid.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // While waterlogged the block reports a water source, so the water renders and interacts;
        // otherwise it returns the inherited fluid state.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state);
    }
}
