// Stand-in for Minecraft's BiomeDefaultFeatures (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen;

import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** The vanilla feature and spawn sets are not part of the stand-in world, so these add nothing. */
public class BiomeDefaultFeatures {
    public static void m_194720_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_126806_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_126810_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_126765_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_126771_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_176857_(BiomeGenerationSettings.Builder builder) {
    }

    public static void m_126788_(MobSpawnSettings.Builder builder) {
    }
}
