/*
 * Names eleven configured features in the lwwwwmod namespace and binds each to a feature object
 * from LwwwwMod inside a bootstrap context. Every key follows one pattern: its path is the field
 * name in lower case without the _KEY suffix, so FRIGID_SEA_KELP_KEY becomes frigid_sea_kelp.
 * bootstrap walks the keys in declaration order. It passes each key, with its feature and the
 * shared NoneFeatureConfiguration value, to register, which wraps the pair as a ConfiguredFeature
 * and hands it to the context. None of these configured features carries settings of its own, so
 * their behaviour comes from the feature classes alone.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.LwwwwMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FeatureInit {

    /**
     * Keys are static constants built at class load, so other code can refer to a configured
     * feature by key without running bootstrap.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> DEAD_SPRUCE_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "dead_spruce")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> CANDLE_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "candle")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> SKY_CHAIN_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "sky_chain")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> DEAD_CORAL_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "dead_coral")
    );
    /**
     * The seven FRIGID_SEA keys below follow the same pattern; each still needs its own line in
     * bootstrap, or it is never bound in the context.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_FLOOR_REPLACEMENT_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_floor_replacement")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_MOSS_CLUSTER_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_moss_cluster")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_PICKLES_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_pickles")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_KELP_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_kelp")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_SEAGRASS_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_seagrass")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_LANTERN_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_lantern")
    );
    public static final ResourceKey<ConfiguredFeature<?, ?>> FRIGID_SEA_GLASS_COVER_KEY = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("lwwwwmod", "frigid_sea_glass_cover")
    );

    /**
     * Each .get() reads the feature from LwwwwMod when bootstrap runs rather than at class load,
     * so those features must be available by then; a new key needs its own line here to be bound.
     */
    public static void bootstrap(BootstapContext<ConfiguredFeature<?, ?>> context) {
        register(context, DEAD_SPRUCE_KEY, LwwwwMod.DEAD_SPRUCE_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, CANDLE_KEY, LwwwwMod.CANDLE_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, SKY_CHAIN_KEY, LwwwwMod.SKY_CHAIN_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, DEAD_CORAL_KEY, LwwwwMod.DEAD_CORAL_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_FLOOR_REPLACEMENT_KEY, LwwwwMod.FRIGID_SEA_FLOOR_REPLACEMENT_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_MOSS_CLUSTER_KEY, LwwwwMod.FRIGID_SEA_MOSS_CLUSTER_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_PICKLES_KEY, LwwwwMod.FRIGID_SEA_PICKLES_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_KELP_KEY, LwwwwMod.FRIGID_SEA_KELP_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_SEAGRASS_KEY, LwwwwMod.FRIGID_SEA_SEAGRASS_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_LANTERN_KEY, LwwwwMod.FRIGID_SEA_LANTERN_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
        register(context, FRIGID_SEA_GLASS_COVER_KEY, LwwwwMod.FRIGID_SEA_GLASS_COVER_FEATURE.get(), NoneFeatureConfiguration.f_67816_);
    }

    /**
     * Typed to Feature<NoneFeatureConfiguration>, so only features that take no settings can go
     * through this helper; passing a feature with another configuration type does not compile.
     */
    private static void register(
            BootstapContext<ConfiguredFeature<?, ?>> context,
            ResourceKey<ConfiguredFeature<?, ?>> key,
            Feature<NoneFeatureConfiguration> feature,
            NoneFeatureConfiguration config
    ) {
        // The diamond infers the ConfiguredFeature type arguments from feature and config, so the
        // result fits the key's wildcard type.
        context.m_255272_(key, new ConfiguredFeature<>(feature, config));
    }
}
