/*
 * Defines resource keys for two biomes in the lwwwwmod namespace and a bootstrap step that builds
 * and registers them. bootstrap fetches the carver and placed-feature lookups from the context
 * once, passes both to each biome's create method, and registers each result under its matching
 * key.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.world.biome.BarrenMountainBiome;
import com.norlatix.lwwwwmod.world.biome.FrigidSeaBiome;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeInit {
    /**
     * Each key pairs the biome registry with an id such as lwwwwmod:barren_mountain, and the same
     * key object is used for registration in bootstrap.
     */
    public static final ResourceKey<Biome> BARREN_MOUNTAIN = ResourceKey.m_135785_(Registries.f_256952_,
            new ResourceLocation("lwwwwmod", "barren_mountain"));

    public static final ResourceKey<Biome> FRIGID_SEA = ResourceKey.m_135785_(Registries.f_256952_,
            new ResourceLocation("lwwwwmod", "frigid_sea"));

    public static void bootstrap(BootstapContext<Biome> context) {
        HolderGetter<ConfiguredWorldCarver<?>> carvers = context.m_255420_(Registries.f_257003_);
        HolderGetter<PlacedFeature> placedFeatures = context.m_255420_(Registries.f_256988_);

        // Each create call takes placedFeatures before carvers, and both biomes share the two
        // getters fetched above instead of fetching their own.
        context.m_255272_(BARREN_MOUNTAIN, BarrenMountainBiome.create(placedFeatures, carvers));
        context.m_255272_(FRIGID_SEA, FrigidSeaBiome.create(placedFeatures, carvers));
    }
}
