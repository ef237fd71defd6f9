/*
 * Generates one shaped crafting recipe per neon lamp colour. m_245200_ walks BlockInit.NEON_LAMPS,
 * looks up the matching dye through getDyeItem, and builds a 3×3 recipe from the G item,
 * NEON_LIFE_STEEL_PIECE and that dye, with three unlock criteria.
 */
package com.norlatix.lwwwwmod.data;

import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipeProvider extends RecipeProvider
{
	public ModRecipeProvider(PackOutput output)
	{
		super(output);
	}

	@Override
	protected void m_245200_(Consumer<FinishedRecipe> consumer)
	{
		for (Map.Entry<DyeColor, RegistryObject<Block>> entry : BlockInit.NEON_LAMPS.entrySet())
		{
			DyeColor color = entry.getKey();
			Block block = entry.getValue().get();

			// Only used to build the per-colour criterion name: a value of red gives has_red_dye,
			// so each colour's criterion name is distinct.
			String colorName = color.m_41065_();
			Item dye = getDyeItem(color);

			// Yields 16 lamps. The pattern puts G in the four corners, N on the four edges and the
			// dye in the centre, so one craft uses 4 G, 4 pieces and 1 dye.
			ShapedRecipeBuilder.m_246608_(RecipeCategory.DECORATIONS, block, 16)
				.m_126130_("GNG")
				.m_126130_("NDN")
				.m_126130_("GNG")
				.m_126127_('G', Items.f_42525_)
				.m_126127_('N', (ItemLike) ItemInit.NEON_LIFE_STEEL_PIECE.get())
				.m_126127_('D', dye)
				.m_126132_("has_neon_life_steel_piece", m_125977_((ItemLike) ItemInit.NEON_LIFE_STEEL_PIECE.get()))
				.m_126132_("has_glowstone_dust", m_125977_(Items.f_42525_))
				.m_126132_("has_" + colorName + "_dye", m_125977_(dye))
				.m_176498_(consumer);
		}
	}

	private Item getDyeItem(DyeColor color)
	{
		// Covers all 16 DyeColor constants with no default, so leaving out a colour fails to
		// compile instead of returning null.
		return switch (color)
		{
			case WHITE -> Items.f_42535_;
			case ORANGE -> Items.f_42536_;
			case MAGENTA -> Items.f_42537_;
			case LIGHT_BLUE -> Items.f_42538_;
			case YELLOW -> Items.f_42539_;
			case LIME -> Items.f_42540_;
			case PINK -> Items.f_42489_;
			case GRAY -> Items.f_42490_;
			case LIGHT_GRAY -> Items.f_42491_;
			case CYAN -> Items.f_42492_;
			case PURPLE -> Items.f_42493_;
			case BLUE -> Items.f_42494_;
			case BROWN -> Items.f_42495_;
			case GREEN -> Items.f_42496_;
			case RED -> Items.f_42497_;
			case BLACK -> Items.f_42498_;
		};
	}
}
