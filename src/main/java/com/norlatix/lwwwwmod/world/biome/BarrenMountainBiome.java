/*
 * Builds the barren mountain Biome from two registry lookups. create fills a special-effects
 * builder, a spawn builder and a generation builder, finishes each one and passes the results into
 * a single Biome.BiomeBuilder chain. Feature placement is split out into setupGeneration, which
 * runs on the generation builder before that builder is finished so its additions are included.
 * Nothing is kept between calls, so each call returns a new Biome.
 */
package com.norlatix.lwwwwmod.world.biome;

import com.norlatix.lwwwwmod.init.PlacedFeatureInit;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.data.worldgen.BiomeDefaultFeatures;
import net.minecraft.data.worldgen.placement.AquaticPlacements;
import net.minecraft.world.level.biome.AmbientMoodSettings;
import net.minecraft.world.level.biome.AmbientParticleSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BarrenMountainBiome {

    public static Biome create(HolderGetter<PlacedFeature> placedFeatures,
                               HolderGetter<ConfiguredWorldCarver<?>> carvers) {
        // Each chained call returns the builder, so all effects are set in one expression. In
        // AmbientParticleSettings the float is the particle's chance, so 0.025 means 2.5 percent.
        BiomeSpecialEffects.Builder specialEffectsBuilder = new BiomeSpecialEffects.Builder()
                .m_48034_(9109504)
                .m_48037_(4915200)
                .m_48019_(8421504)
                .m_48040_(8421504)
                .m_48043_(8388736)
                .m_48045_(8421504)
                .m_48029_(new AmbientParticleSettings(ParticleTypes.f_123783_, 0.025F))
                .m_48027_(AmbientMoodSettings.f_47387_);

        MobSpawnSettings.Builder spawnBuilder = new MobSpawnSettings.Builder();
        // Spawn settings come only from the shared defaults helper; nothing specific to this biome
        // is added to the spawn builder.
        BiomeDefaultFeatures.m_126788_(spawnBuilder);

        // The builder is given both lookups, so the feature keys added in setupGeneration are
        // resolved against the placedFeatures lookup passed to create.
        BiomeGenerationSettings.Builder generationSettings = new BiomeGenerationSettings.Builder(placedFeatures, carvers);
        setupGeneration(generationSettings);

        return new Biome.BiomeBuilder()
                .m_264558_(false)
                .m_47609_(0.7F)
                .m_47611_(0.0F)
                .m_47603_(specialEffectsBuilder.m_48018_())
                .m_47605_(spawnBuilder.m_48381_())
                .m_47601_(generationSettings.m_255380_())
                .m_47592_();
    }

    /**
     * The vanilla default feature sets go in first, then the mod's placed features by key. A
     * feature's decoration step, not the call order, decides when it runs. SKY_CHAIN is added
     * between other features but at SURFACE_STRUCTURES, which comes before VEGETAL_DECORATION, so
     * it is placed before the dead spruce, cobweb and candle features.
     */
    private static void setupGeneration(BiomeGenerationSettings.Builder generationSettings) {
        BiomeDefaultFeatures.m_194720_(generationSettings);
        BiomeDefaultFeatures.m_176857_(generationSettings);
        BiomeDefaultFeatures.m_126806_(generationSettings);
        BiomeDefaultFeatures.m_126771_(generationSettings);
        generationSettings.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION, PlacedFeatureInit.DEAD_SPRUCE_FEATURE_KEY);
        generationSettings.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION, PlacedFeatureInit.COBWEB_FEATURE_KEY);
        generationSettings.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION, PlacedFeatureInit.CANDLE_FEATURE_KEY);
        generationSettings.m_255155_(GenerationStep.Decoration.SURFACE_STRUCTURES, PlacedFeatureInit.SKY_CHAIN_FEATURE_KEY);
        generationSettings.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION, PlacedFeatureInit.DEAD_CORAL_FEATURE_KEY);
        // This last VEGETAL_DECORATION entry is a vanilla AquaticPlacements key, resolved from the
        // same lookup as the mod keys.
        generationSettings.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION, AquaticPlacements.f_195222_);
    }
}
