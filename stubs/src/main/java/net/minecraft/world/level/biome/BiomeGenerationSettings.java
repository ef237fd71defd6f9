// Stand-in for Minecraft's BiomeGenerationSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    public final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features;

    BiomeGenerationSettings(Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features) { this.features = features; }

    public static class Builder {
        private final HolderGetter<PlacedFeature> placedFeatures;
        private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

        /**
         * Carvers are ignored here.
         */
        public Builder(HolderGetter<PlacedFeature> placedFeatures, HolderGetter<ConfiguredWorldCarver<?>> carvers) { this.placedFeatures = placedFeatures; }

        public Builder m_255155_(GenerationStep.Decoration step, ResourceKey<PlacedFeature> key) {
            features.computeIfAbsent(step, s -> new ArrayList<>()).add(placedFeatures.m_255043_(key));
            return this;
        }

        /**
         * The builder's own map is shared, so later additions change this result; Minecraft copies
         * into immutable lists.
         */
        public BiomeGenerationSettings m_255380_() { return new BiomeGenerationSettings(features); }
    }
}
