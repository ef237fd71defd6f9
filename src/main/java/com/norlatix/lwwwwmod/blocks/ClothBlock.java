/*
 * Places a cloth block whose state records one of 16 facing steps and whether it sits in water.
 * Each position gets its own ClothBlockEntity, which is ticked on the client only, and drawing
 * goes through the animated block-entity render path instead of a static model.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.ClothBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * 布料方块：GeckoLib 方块实体绘制，ROTATION 为 16 档朝向（每档 22.5°），可含水
 */
public class ClothBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    /**
     * Sixteen-step rotation property with values 0 to 15, filled from the placer's view when the
     * block is placed.
     */
    public static final IntegerProperty ROTATION = BlockStateProperties.f_61390_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public ClothBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(ROTATION, 0)
                .m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ROTATION, WATERLOGGED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Waterlogging happens only when the placement position holds a still water source,
        // because flowing water reports a different fluid type.
        FluidState fluid = context.m_43725_().m_6425_(context.m_8083_());
        // 按玩家视角取 16 档朝向
        int rotation = Mth.m_14107_((double) (context.m_7074_() * 16.0F / 360.0F) + 0.5D) & 15;
        // Rotation worked through: a yaw of 90 gives 90*16/360 = 4, and adding 0.5 then flooring
        // keeps 4. A yaw of 350 gives 16.06, which floors to 16, and the mask 15 wraps it to 0. A
        // yaw of -100 gives -3.94, which floors to -4, and the mask turns it into 12.
        return this.m_49966_()
                .m_61124_(ROTATION, rotation)
                .m_61124_(WATERLOGGED, fluid.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // While waterlogged the block reports a water source state, so the water shows and acts as
        // a fluid; otherwise it returns the inherited fluid state.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ClothBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // ClothBlockEntity.tick 只在客户端切换动画
        if (!level.f_46443_) {
            return null;
        }
        // The ticker ignores the requested type and checks the entity class itself, so any other
        // block entity at this position is skipped.
        return (lvl, pos, st, be) -> {
            if (be instanceof ClothBlockEntity cloth) {
                cloth.tick();
            }
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // With the animated entity render shape no static model is used, and the block entity
        // renderer does all drawing.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
