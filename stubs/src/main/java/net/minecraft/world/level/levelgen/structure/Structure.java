// Stand-in for Minecraft's Structure (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public StructureSettings settings() { return settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(Structure::settings);
    }

    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);
    public abstract StructureType<?> m_213658_();

    public static final class StructureSettings {
        static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            @Override public StructureSettings decode(Map<String, Object> map) {
                Map<String, Object> fields = new LinkedHashMap<>();
                // Missing keys are just left out here; Minecraft's codec fails without biomes,
                // spawn_overrides or step and defaults terrain_adaptation.
                for (String k : new String[] {"biomes", "spawn_overrides", "step", "terrain_adaptation"}) if (map.containsKey(k)) fields.put(k, map.get(k));
                return new StructureSettings(fields);
            }

            @Override public void encode(StructureSettings value, Map<String, Object> map) { map.putAll(value.fields); }
        };
        private final Map<String, Object> fields;

        public StructureSettings(Map<String, Object> fields) { this.fields = fields; }
    }

    public record GenerationContext(ChunkPos f_226628_) {}

    public record GenerationStub(BlockPos f_226675_) {}
}
