// Stand-in for Minecraft's Biome (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class Biome {
    public final boolean hasPrecipitation;
    public final float temperature, downfall;
    public final BiomeSpecialEffects effects;
    public final MobSpawnSettings spawns;
    public final BiomeGenerationSettings generation;

    Biome(boolean hasPrecipitation, float temperature, float downfall, BiomeSpecialEffects effects, MobSpawnSettings spawns, BiomeGenerationSettings generation) {
        this.hasPrecipitation = hasPrecipitation; this.temperature = temperature; this.downfall = downfall;
        this.effects = effects; this.spawns = spawns; this.generation = generation;
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature, downfall;
        private BiomeSpecialEffects effects;
        private MobSpawnSettings spawns;
        private BiomeGenerationSettings generation;

        public BiomeBuilder m_264558_(boolean precipitation) { hasPrecipitation = precipitation; return this; }
        public BiomeBuilder m_47609_(float t) { temperature = t; return this; }
        public BiomeBuilder m_47611_(float d) { downfall = d; return this; }
        public BiomeBuilder m_47603_(BiomeSpecialEffects e) { effects = e; return this; }
        public BiomeBuilder m_47605_(MobSpawnSettings s) { spawns = s; return this; }
        public BiomeBuilder m_47601_(BiomeGenerationSettings g) { generation = g; return this; }
        public Biome m_47592_() {
            // Temperature and downfall default to 0 and are not required here, whereas Minecraft
            // throws when either is unset.
            if (effects == null || spawns == null || generation == null) throw new IllegalStateException("Missing parameters to build biome");
            return new Biome(hasPrecipitation, temperature, downfall, effects, spawns, generation);
        }
    }
}
