// Stand-in for Minecraft's FurnaceBlock (not the game's code): holds a furnace block entity and ticks it on the server.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlock extends Block implements EntityBlock {
    public FurnaceBlock(Properties properties) { super(properties); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The type argument is ignored here; Minecraft's furnace gives null unless the type is the
        // furnace's own.
        return level.f_46443_ ? null : (l, pos, s, be) -> AbstractFurnaceBlockEntity.m_155013_(l, pos, s, (AbstractFurnaceBlockEntity) be);
    }
}
