// Stand-in for Minecraft's MobSpawnSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {
}
