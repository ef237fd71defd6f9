// Stand-in for Minecraft's FurnaceBlockEntity (not the game's code): the furnace's block entity, burning fuel for smelting.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    static final BlockEntityType<FurnaceBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(FurnaceBlockEntity::new, Blocks.f_50094_).m_58966_(null);

    public FurnaceBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state, RecipeType.f_44108_); }
}
