/*
 * Builds the frigid sea Biome. create fills three builders in turn (effects, mob spawns and
 * feature generation), then finishes each one and feeds the results into one Biome.BiomeBuilder
 * chain. Spawns are listed by hand and mix vanilla entity types with two mod types fetched through
 * EntityRegister's get calls, so create can only run once those entries resolve. Generation starts
 * with a floor replacement in the earliest decoration step and ends with a cover in the last step,
 * with the default feature sets and the sea's vegetation in between.
 */
package com.norlatix.lwwwwmod.world.biome;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.PlacedFeatureInit;

import net.minecraft.core.HolderGetter;
import net.minecraft.data.worldgen.BiomeDefaultFeatures;
import net.minecraft.sounds.Musics;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.AmbientMoodSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class FrigidSeaBiome {

    public static Biome create(HolderGetter<PlacedFeature> placedFeatures,
                               HolderGetter<ConfiguredWorldCarver<?>> carvers) {
        BiomeSpecialEffects.Builder specialEffectsBuilder = new BiomeSpecialEffects.Builder()
                .m_48034_(9419919)
                .m_48037_(8220)
                .m_48019_(32348)
                .m_48040_(6595726)
                .m_48045_(16777215)
                .m_48043_(16777215)
                .m_48027_(AmbientMoodSettings.f_47387_)
                .m_48021_(Musics.m_263184_(SoundEvents.f_12159_));

        // No default spawn helper is called, so each category holds only the entries added below.
        // SpawnerData takes the entity type, a weight, and the minimum and maximum group size.
        MobSpawnSettings.Builder spawnBuilder = new MobSpawnSettings.Builder();

        // The WATER_AMBIENT weights are 20 and 12, so this first type is picked 20 times out of
        // 32, about 62 percent, in groups of 3 to 6.
        spawnBuilder.m_48376_(MobCategory.WATER_AMBIENT,
                new MobSpawnSettings.SpawnerData(EntityType.f_20556_, 20, 3, 6));

        spawnBuilder.m_48376_(MobCategory.WATER_AMBIENT,
                new MobSpawnSettings.SpawnerData(EntityType.f_20519_, 12, 1, 4));

        // The three WATER_CREATURE entries weigh 15, 8 and 12, a total of 35. The mod's
        // WIND_WARM_CURRENT therefore gets 12 of 35 picks, about a third.
        spawnBuilder.m_48376_(MobCategory.WATER_CREATURE,
                new MobSpawnSettings.SpawnerData(EntityType.f_20480_, 15, 1, 3));

        spawnBuilder.m_48376_(MobCategory.WATER_CREATURE,
                new MobSpawnSettings.SpawnerData(EntityType.f_20559_, 8, 1, 3));

        spawnBuilder.m_48376_(MobCategory.WATER_CREATURE,
                new MobSpawnSettings.SpawnerData(EntityRegister.WIND_WARM_CURRENT.get(), 12, 3, 6));

        // WIND_TURTLE is the only CREATURE entry, so whenever that category spawns here it is the
        // type chosen, one or two at a time.
        spawnBuilder.m_48376_(MobCategory.CREATURE,
                new MobSpawnSettings.SpawnerData(EntityRegister.WIND_TURTLE.get(), 10, 1, 2));

        // The single MONSTER entry has weight 5 and spawns in groups of 1 to 2.
        spawnBuilder.m_48376_(MobCategory.MONSTER,
                new MobSpawnSettings.SpawnerData(EntityType.f_20562_, 5, 1, 2));

        BiomeGenerationSettings.Builder generationBuilder = new BiomeGenerationSettings.Builder(placedFeatures, carvers);
        // RAW_GENERATION is the first decoration step, so the floor replacement runs before every
        // other feature in this biome, including those the default helpers add.
        generationBuilder.m_255155_(GenerationStep.Decoration.RAW_GENERATION,
                PlacedFeatureInit.FRIGID_SEA_FLOOR_REPLACEMENT);

        BiomeDefaultFeatures.m_194720_(generationBuilder);
        BiomeDefaultFeatures.m_126806_(generationBuilder);
        BiomeDefaultFeatures.m_126810_(generationBuilder);
        BiomeDefaultFeatures.m_126765_(generationBuilder);
        BiomeDefaultFeatures.m_126771_(generationBuilder);

        // These five features share VEGETAL_DECORATION and are added in this order.
        generationBuilder.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION,
                PlacedFeatureInit.FRIGID_SEA_MOSS_CLUSTER_KEY);
        generationBuilder.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION,
                PlacedFeatureInit.FRIGID_SEA_PICKLES_KEY);
        generationBuilder.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION,
                PlacedFeatureInit.FRIGID_SEA_KELP_KEY);
        generationBuilder.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION,
                PlacedFeatureInit.FRIGID_SEA_SEAGRASS_KEY);
        generationBuilder.m_255155_(GenerationStep.Decoration.VEGETAL_DECORATION,
                PlacedFeatureInit.FRIGID_SEA_LANTERN_KEY);
        // TOP_LAYER_MODIFICATION is the last step, so the glass cover is placed after all the
        // vegetation above, on top of whatever those features left.
        generationBuilder.m_255155_(GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
                PlacedFeatureInit.FRIGID_SEA_GLASS_COVER);

        return new Biome.BiomeBuilder()
                .m_264558_(true)
                .m_47609_(0.3F)
                .m_47611_(0.8F)
                .m_47603_(specialEffectsBuilder.m_48018_())
                .m_47605_(spawnBuilder.m_48381_())
                .m_47601_(generationBuilder.m_255380_())
                .m_47592_();
    }
}
