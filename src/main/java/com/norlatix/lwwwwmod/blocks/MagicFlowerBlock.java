/*
 * Bush-type flower with a BLOOMING state property. The block creates a MagicFlowerBlockEntity for
 * each position and gives it a ticker that runs only on the server. Where it may stand follows the
 * inherited bush rules.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.MagicFlowerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * 魔法花：附近有生物时开放（BLOOMING），由 MagicFlowerBlockEntity 在服务端切换
 */
public class MagicFlowerBlock extends BushBlock implements EntityBlock {
    /**
     * Starts false in the default state; nothing in this class changes it.
     */
    public static final BooleanProperty BLOOMING = BooleanProperty.m_61465_("blooming");

    public MagicFlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(BLOOMING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BLOOMING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MagicFlowerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no client ticker, so the flower's tick logic runs only on the server.
        if (level.f_46443_) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            // The requested type is ignored, so this type check is what skips any other block
            // entity at the position.
            if (be instanceof MagicFlowerBlockEntity flower) {
                flower.tick(lvl, pos, st);
            }
        };
    }
}
