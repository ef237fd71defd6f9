// Stand-in for Forge's DatapackBuiltinEntriesProvider (not the real library): only the members lwwwwmod uses. It builds the
// registry set (running the bootstraps) and writes each entry of the given namespaces to data/<ns>/<registry path>/<name>.json
// in the data-pack form of its kind: damage types, configured and placed features, biomes.
package net.minecraftforge.common.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder datapackEntriesBuilder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.datapackEntriesBuilder = datapackEntriesBuilder;
        this.modIds = modIds;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (Map.Entry<ResourceKey<?>, Map<ResourceKey<?>, Object>> registry : datapackEntriesBuilder.build(lookup).entrySet()) {
                String path = registry.getKey().m_135782_().m_135815_();
                registry.getValue().forEach((key, value) -> {
                    ResourceLocation id = key.m_135782_();
                    if (modIds.contains(id.m_135827_())) writes.add(DataProvider.m_253162_(cache, json(value),
                            output.m_245114_().resolve("data/" + id.m_135827_() + "/" + path + "/" + id.m_135815_() + ".json")));
                });
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String m_6055_() {
        return "Registries";
    }

    /**
     * Only damage types, configured and placed features and biomes get a form here, and any other
     * entry throws, which fails the whole future returned by the write; Forge instead encodes
     * every data-pack registry entry through that registry's codec.
     */
    private static JsonElement json(Object value) {
        if (value instanceof DamageType type) return damageType(type);
        if (value instanceof ConfiguredFeature<?, ?> feature) return configuredFeature(feature);
        if (value instanceof PlacedFeature feature) return placedFeature(feature);
        if (value instanceof Biome biome) return biome(biome);
        throw new IllegalArgumentException("No data form for registry entry " + value);
    }

    private static JsonObject damageType(DamageType type) {
        JsonObject o = new JsonObject();
        o.addProperty("message_id", type.msgId);
        o.addProperty("scaling", type.scaling.name().toLowerCase(Locale.ROOT));
        o.addProperty("exhaustion", type.exhaustion);
        o.addProperty("effects", type.effects.name().toLowerCase(Locale.ROOT));
        return o;
    }

    /** The feature's id and its configuration, written by the feature's codec where it has one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonObject configuredFeature(ConfiguredFeature<?, ?> configured) {
        Feature feature = configured.f_65377_();
        FeatureConfiguration config = configured.f_65378_();
        JsonObject o = new JsonObject();
        o.addProperty("type", String.valueOf(ForgeRegistries.FEATURES.getKey(feature)));
        // A feature without a codec gets a hand-written form only for random-patch and
        // simple-block configurations, and any other configuration throws.
        if (feature.codec() != null) {
            o.add("config", new Gson().toJsonTree(feature.codec().encodePlain(config)));
        } else if (config instanceof RandomPatchConfiguration patch) {
            JsonObject c = new JsonObject();
            c.addProperty("tries", patch.f_191301_());
            c.addProperty("xz_spread", patch.f_191302_());
            c.addProperty("y_spread", patch.f_191303_());
            c.add("feature", holder(patch.f_191304_()));
            o.add("config", c);
        } else if (config instanceof SimpleBlockConfiguration block) {
            JsonObject c = new JsonObject();
            c.add("to_place", block.f_68069_().toJson());
            o.add("config", c);
        } else {
            throw new IllegalArgumentException("No data form for feature configuration " + config);
        }
        return o;
    }

    private static JsonObject placedFeature(PlacedFeature placed) {
        JsonObject o = new JsonObject();
        o.add("feature", holder(placed.f_191775_()));
        JsonArray placement = new JsonArray();
        for (PlacementModifier modifier : placed.f_191776_()) placement.add(modifier.toJson());
        o.add("placement", placement);
        return o;
    }

    /** A registered entry by its id, any other written in place. */
    private static JsonElement holder(Holder<?> holder) {
        return holder.m_203543_().<JsonElement>map(key -> new JsonPrimitive(key.m_135782_().toString()))
                .orElseGet(() -> json(holder.m_203334_()));
    }

    /** What the mod's biome builders set: climate, effects, spawns and the placed features by decoration step. */
    private static JsonObject biome(Biome biome) {
        JsonObject o = new JsonObject();
        o.addProperty("has_precipitation", biome.hasPrecipitation);
        o.addProperty("temperature", biome.temperature);
        o.addProperty("downfall", biome.downfall);
        BiomeSpecialEffects e = biome.effects;
        JsonObject effects = new JsonObject();
        effects.addProperty("fog_color", e.fogColor);
        effects.addProperty("water_color", e.waterColor);
        effects.addProperty("water_fog_color", e.waterFogColor);
        effects.addProperty("sky_color", e.skyColor);
        e.foliageColor.ifPresent(c -> effects.addProperty("foliage_color", c));
        e.grassColor.ifPresent(c -> effects.addProperty("grass_color", c));
        e.particles.ifPresent(p -> {
            JsonObject particle = new JsonObject(), options = new JsonObject();
            ResourceLocation type = ForgeRegistries.PARTICLE_TYPES.getKey(p.options.m_6012_());
            // Only the particle type is written, so options that carry more data, such as a dust
            // color, are dropped, unlike the full particle codec Forge uses.
            options.addProperty("type", String.valueOf(type != null ? type : new ResourceLocation(p.options.m_5942_())));
            particle.add("options", options);
            particle.addProperty("probability", p.probability);
            effects.add("particle", particle);
        });
        // The mood sound is written without its sound event, and the music with only its sound,
        // though the vanilla codecs also carry the mood's event and the music's delays and replace
        // flag.
        e.moodSound.ifPresent(m -> {
            JsonObject mood = new JsonObject();
            mood.addProperty("tick_delay", m.tickDelay);
            mood.addProperty("block_search_extent", m.blockSearchExtent);
            mood.addProperty("offset", m.soundPositionOffset);
            effects.add("mood_sound", mood);
        });
        e.music.ifPresent(m -> {
            JsonObject music = new JsonObject();
            music.addProperty("sound", m.event.m_203334_().location.toString());
            effects.add("music", music);
        });
        o.add("effects", effects);
        JsonObject spawners = new JsonObject();
        for (Map.Entry<MobCategory, List<MobSpawnSettings.SpawnerData>> category : biome.spawns.spawners.entrySet()) {
            JsonArray list = new JsonArray();
            for (MobSpawnSettings.SpawnerData data : category.getValue()) {
                JsonObject spawner = new JsonObject();
                spawner.addProperty("type", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(data.f_48404_)));
                spawner.addProperty("weight", data.weight);
                spawner.addProperty("minCount", data.f_48405_);
                spawner.addProperty("maxCount", data.f_48406_);
                list.add(spawner);
            }
            spawners.add(category.getKey().name().toLowerCase(Locale.ROOT), list);
        }
        o.add("spawners", spawners);
        // Spawn costs and carvers are always written empty here, while the codec Forge uses writes
        // the biome's own.
        o.add("spawn_costs", new JsonObject());
        o.add("carvers", new JsonObject());
        JsonArray features = new JsonArray();
        int steps = biome.generation.features.keySet().stream().mapToInt(step -> step.ordinal() + 1).max().orElse(0);
        for (int i = 0; i < steps; i++) {
            JsonArray step = new JsonArray();
            for (Holder<PlacedFeature> feature : biome.generation.features.getOrDefault(GenerationStep.Decoration.values()[i], List.of())) step.add(holder(feature));
            features.add(step);
        }
        o.add("features", features);
        return o;
    }
}
