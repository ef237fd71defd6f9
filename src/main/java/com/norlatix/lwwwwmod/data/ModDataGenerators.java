/*
 * Declares the datapack registry entries to generate. A static RegistrySetBuilder pairs four
 * registry keys with the bootstrap methods of FeatureInit, PlacedFeatureInit, BiomeInit and
 * DamageTypeInit, and the constructor hands that builder to the Forge provider.
 */
package com.norlatix.lwwwwmod.data;

import com.norlatix.lwwwwmod.init.BiomeInit;
import com.norlatix.lwwwwmod.init.DamageTypeInit;
import com.norlatix.lwwwwmod.init.FeatureInit;
import com.norlatix.lwwwwmod.init.PlacedFeatureInit;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.DatapackBuiltinEntriesProvider;

public class ModDataGenerators extends DatapackBuiltinEntriesProvider
{
	/**
	 * Static, so every instance of the provider uses the same four pairings of registry key and
	 * bootstrap method.
	 */
	private static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
		.m_254916_(Registries.f_256911_, FeatureInit::bootstrap)
		.m_254916_(Registries.f_256988_, PlacedFeatureInit::bootstrap)
		.m_254916_(Registries.f_256952_, BiomeInit::bootstrap)
		.m_254916_(Registries.f_268580_, DamageTypeInit::bootstrap);

	public ModDataGenerators(PackOutput output, CompletableFuture<HolderLookup.Provider> provider)
	{
		// The mod id set keeps the output to entries in the lwwwwmod namespace.
		super(output, provider, BUILDER, Set.of("lwwwwmod"));
	}
}
