/*
 * Generates block loot tables for the neon lamps. The provider registers one
 * ModBlockLootSubProvider under the LootContextParamSets.f_81421_ parameter set, and that
 * sub-provider reads BlockInit.NEON_LAMPS both when producing tables and when reporting its known
 * blocks.
 */
package com.norlatix.lwwwwmod.data;

import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.registries.RegistryObject;

public class ModLootTableProvider extends LootTableProvider
{
	public ModLootTableProvider(PackOutput output)
	{
		super(output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(ModBlockLootSubProvider::new, LootContextParamSets.f_81421_)));
	}

	public static class ModBlockLootSubProvider extends BlockLootSubProvider
	{
		protected ModBlockLootSubProvider()
		{
			super(Set.of(), FeatureFlags.f_244332_);
		}

		@Override
		protected void m_245660_()
		{
			// Each lamp, one per DyeColor key, gets the same m_245724_ call; the colour key is not
			// used here.
			for (Map.Entry<DyeColor, RegistryObject<Block>> entry : BlockInit.NEON_LAMPS.entrySet())
			{
				Block block = entry.getValue().get();
				m_245724_(block);
			}
		}

		@Override
		protected Iterable<Block> getKnownBlocks()
		{
			// Built from the same map as m_245660_, so a lamp added to NEON_LAMPS is covered in
			// both places; get() needs the blocks to be registered by the time this runs.
			return BlockInit.NEON_LAMPS.values().stream()
				.map(RegistryObject::get)
				.toList();
		}
	}
}
