/*
 * Each config class exposes a static SPEC and a static INSTANCE. registerConfigs hands every SPEC
 * to Forge with its own file under the neon_glitch_config folder. The two event handlers find the
 * owning class by comparing the event's spec to each SPEC by reference, then call that class's
 * loadConfig. Load and reload take the same branches, so a handled config's loadConfig runs when
 * its file first loads and again on each reload.
 */
package com.norlatix.lwwwwmod.config;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Registers the mod's configs and routes their load and reload events to the matching
 * config's loadConfig.
 */
public class ConfigManager {

    /**
     * Calls ModLoadingContext.get() for each registration, so all ten bind to the mod that is
     * loading when this runs.
     */
    public static void registerConfigs() {
        // Every entry puts its own toml file in the shared neon_glitch_config folder; adding a
        // config means adding a registration here and, for its loadConfig to run, a branch in both
        // handlers below.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                InfectCleanupConfig.SPEC,
                "neon_glitch_config/infection_cleanup.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                NeonCradleSpawnConfig.SPEC,
                "neon_glitch_config/neon_cradle_spawn.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                NeonInteractionConfig.SPEC,
                "neon_glitch_config/neon_interaction.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                HorrorSpawnConfig.SPEC,
                "neon_glitch_config/horror_spawn.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                NeonAggressiveConfig.SPEC,
                "neon_glitch_config/neon_aggressive.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                ElementReactionConfig.SPEC,
                "neon_glitch_config/element_reaction.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                HunterSpawnConfig.SPEC,
                "neon_glitch_config/hunter_spawn.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                NeonErosionConfig.SPEC,
                "neon_glitch_config/neon_erosion.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                MagicInfusionConfig.SPEC,
                "neon_glitch_config/magic_infusion.toml"
        );

        // The dialogue voice settings are registered as CLIENT, so they belong to the client side
        // alone.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                DialogueVoiceConfig.SPEC,
                "neon_glitch_config/dialogue_voice.toml"
        );
    }

    /**
     * Dispatches the first load of a file; == works because each SPEC is a single static instance
     * built once in its class.
     */
    public static void onModConfigLoad(ModConfigEvent.Loading event) {
        // Branches are checked in order and at most one runs; a spec that matches none of them
        // gets no loadConfig call.
        if (event.getConfig().getSpec() == InfectCleanupConfig.SPEC) {
            InfectCleanupConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonCradleSpawnConfig.SPEC) {
            NeonCradleSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonInteractionConfig.SPEC) {
            NeonInteractionConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == HorrorSpawnConfig.SPEC) {
            HorrorSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonAggressiveConfig.SPEC) {
            NeonAggressiveConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == ElementReactionConfig.SPEC) {
            ElementReactionConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == HunterSpawnConfig.SPEC) {
            HunterSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonErosionConfig.SPEC) {
            NeonErosionConfig.INSTANCE.loadConfig();
        }
    }

    /**
     * Mirrors onModConfigLoad branch for branch so edited files are applied again; a branch added
     * to one handler needs to be added to the other too.
     */
    public static void onModConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == InfectCleanupConfig.SPEC) {
            InfectCleanupConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonCradleSpawnConfig.SPEC) {
            NeonCradleSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonInteractionConfig.SPEC) {
            NeonInteractionConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == HorrorSpawnConfig.SPEC) {
            HorrorSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonAggressiveConfig.SPEC) {
            NeonAggressiveConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == ElementReactionConfig.SPEC) {
            ElementReactionConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == HunterSpawnConfig.SPEC) {
            HunterSpawnConfig.INSTANCE.loadConfig();
        } else if (event.getConfig().getSpec() == NeonErosionConfig.SPEC) {
            NeonErosionConfig.INSTANCE.loadConfig();
        }
    }
}
