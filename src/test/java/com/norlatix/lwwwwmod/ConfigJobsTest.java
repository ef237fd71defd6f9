// Config and data jobs: each test acts through the game's own paths and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.config.DialogueVoiceConfig;
import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.vending.VendingTradeCatalogManager;
import com.norlatix.lwwwwmod.vending.VendingTradeDataReloadListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Most tests run against the one host started once for the class; two instead launch a child JVM.
 * Config values and the vending catalogue are put back in finally blocks so later tests see
 * defaults.
 */
class ConfigJobsTest {
    private static HostGame game;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    /**
     * Finds the registered ModConfig whose spec is the very same object as the one given, and
     * throws if no config was registered with that spec.
     */
    private static ModConfig config(ForgeConfigSpec spec) {
        return ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == spec).findFirst().orElseThrow();
    }

    @Test
    void magicInfusionAndDialogueVoiceValuesReachTheirGetters() {
        ModConfig magic = config(MagicInfusionConfig.SPEC), voice = config(DialogueVoiceConfig.SPEC);
        try {
            // Loading a map straight into the spec sets values by dotted path, here three
            // magic-infusion keys.
            magic.getSpec().load(Map.of("magic_infusion.advanced_crystal.max_per_attempt", 8, "magic_infusion.exclusive_fallback_quality", "epic",
                    "magic_infusion.chest.chance", 0.5));
            voice.getSpec().load(Map.of("dialogue_voice.volume", 0.5, "dialogue_voice.enabled", false));
            // maxForStack(64) must return the configured per-attempt limit of 8 for the advanced
            // crystal, so the getter reads the loaded value.
            assertEquals(8, MagicCrystalType.ADVANCED.maxForStack(64));
            assertSame(MagicQuality.EPIC, MagicInfusionConfig.exclusiveFallbackQuality());
            assertEquals(0.5, MagicInfusionConfig.chestInfusionChance());
            assertEquals(0.5, DialogueVoiceConfig.volume());
            assertFalse(DialogueVoiceConfig.enabled());
        } finally {
            // Loading an empty map returns every value to its default, as the erosion test below
            // confirms by reading the defaults back.
            magic.getSpec().load(Map.of());
            voice.getSpec().load(Map.of());
        }
    }

    @Test
    void theHostReadsTheConfigFileAtItsConfigLoad(@TempDir Path dir) throws Exception {
        // The file sits under config/ in the temp dir, which becomes the child process's working
        // directory, so the host finds it there at its own config load.
        write(dir, "config/neon_glitch_config/neon_erosion.toml", """
                [neon_erosion]
                enabled = true
                stage_infection_counts = [3, 8, 5000, 7000]
                """);
        // Starts a second JVM with the same java binary and class path, running the host's main
        // class; stderr is merged into stdout and both go to log.txt.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "net.minecraftforge.fml.loading.host.Host").directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // Closing stdin right after the two commands sends end of input once the status command
        // and stop are queued.
        try (var in = p.getOutputStream()) {
            in.write("lwwww neonerosion status\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        // The exit code is not checked here; only the log content is.
        p.waitFor();
        String log = read(dir.resolve("log.txt"));
        // Each expected line carries a value from the written file: enabled, the first threshold
        // 3, and the full list 3, 8, 5000, 7000. The whole log is the failure message.
        assertTrue(log.contains("[Dev] §7启用: §a是"), log);
        assertTrue(log.contains("[Dev] §7本阶段阈值: §e3 §7（还差 §e3§7）"), log);
        assertTrue(log.contains("[Dev] §7全部阶段阈值: §e3§7, §e8§7, §e5000§7, §e7000"), log);
    }

    @Test
    void loadAndReloadEventsReachTheConfigsLoadConfig() {
        ModConfig erosion = config(NeonErosionConfig.SPEC);
        // Defaults before any load: four thresholds 100, 2000, 5000, 7000.
        assertArrayEquals(new int[]{100, 2000, 5000, 7000}, NeonErosionConfig.INSTANCE.stageCounts);
        try {
            // A two-entry list is accepted and replaces all four thresholds.
            erosion.getSpec().load(Map.of("neon_erosion.enabled", true, "neon_erosion.stage_infection_counts", List.of(5, 9)));
            // Loading the spec alone does not update INSTANCE; the Reloading event on the mod bus
            // is what makes it re-read enabled and the thresholds.
            game.modBus.post(new ModConfigEvent.Reloading(erosion));
            assertTrue(NeonErosionConfig.INSTANCE.isEnabled);
            assertArrayEquals(new int[]{5, 9}, NeonErosionConfig.INSTANCE.stageCounts);
        } finally {
            erosion.getSpec().load(Map.of());
            // The Loading event takes the same path as Reloading, so after the empty load the
            // instance returns to disabled and the default thresholds.
            game.modBus.post(new ModConfigEvent.Loading(erosion));
        }
        assertFalse(NeonErosionConfig.INSTANCE.isEnabled);
        assertArrayEquals(new int[]{100, 2000, 5000, 7000}, NeonErosionConfig.INSTANCE.stageCounts);
    }

    /**
     * Creates any missing parent folders before writing, and returns the path of the written file.
     */
    private static Path write(Path dir, String file, String text) throws IOException {
        Path p = dir.resolve(file);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    @Test
    void vendingCatalogueReloadsFromDataPreferringTrades(@TempDir Path dir) throws IOException {
        // One tier with one offer; %s is filled with the offer id, so the winning file can be told
        // apart by that id.
        String tier = "{\"tiers\":[{\"id\":\"t\",\"name\":\"T\",\"offers\":[{\"id\":\"%s\",\"item\":\"lwwwwmod:neon_biscuit\",\"count\":1,"
                + "\"xpCost\":5,\"maxStock\":1,\"restockSeconds\":10}]}]}";
        // Both files lie in the same vending folder, yet the catalogue must come from trades.json
        // alone: one tier whose offer id is from_trades, not two tiers.
        write(dir, "data/lwwwwmod/vending/aaa.json", tier.formatted("from_aaa"));
        write(dir, "data/lwwwwmod/vending/trades.json", tier.formatted("from_trades"));
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        // The listener is obtained by posting the event the game posts on reload and picking the
        // instance registered for it.
        var listener = event.getListeners().stream().filter(VendingTradeDataReloadListener.class::isInstance).findFirst().orElseThrow();
        try {
            listener.reload(new MultiPackResourceManager(List.of(dir.resolve("data"))));
            assertEquals(1, VendingTradeCatalogManager.get().tiers.size());
            assertEquals("from_trades", VendingTradeCatalogManager.get().tiers.get(0).offers.get(0).id);
            // Rewriting trades.json with an empty tiers list does not let aaa.json's single tier
            // through: the manager then holds 3 tiers.
            write(dir, "data/lwwwwmod/vending/trades.json", "{\"tiers\":[]}");
            listener.reload(new MultiPackResourceManager(List.of(dir.resolve("data"))));
            assertEquals(3, VendingTradeCatalogManager.get().tiers.size());
        } finally {
            // Puts the catalogue back so other tests see the built-in one.
            VendingTradeCatalogManager.resetToDefault();
        }
    }

    @Test
    void dataRunWritesTheLampRecipesLootTablesAndTheRegistryEntries(@TempDir Path dir) throws Exception {
        // Runs the host in data mode in a child JVM with the temp dir as output. Exit code 0 is
        // required, and the log is read lazily, only when that check fails.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "net.minecraftforge.fml.loading.host.Host", "--data", dir.toString()).redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        assertEquals(0, p.waitFor(), () -> read(dir.resolve("log.txt")));
        var recipe = json(dir, "recipes/neon_lamp_red");
        assertEquals(16, recipe.getAsJsonObject("result").get("count").getAsInt());
        assertTrue(recipe.toString().contains("minecraft:red_dye"), recipe::toString);
        assertTrue(recipe.toString().contains("minecraft:glowstone_dust"), recipe::toString);
        // The block's loot table must drop the block itself as the first entry of its first pool.
        assertEquals("lwwwwmod:neon_lamp_red", json(dir, "loot_tables/blocks/neon_lamp_red").getAsJsonArray("pools").get(0).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());
        var damage = json(dir, "damage_type/neon_affinity");
        assertEquals("never", damage.get("scaling").getAsString());
        assertEquals(0.1F, damage.get("exhaustion").getAsFloat());
        // Compares the whole object as a string, so key order and the empty config object both
        // matter.
        assertEquals("{\"type\":\"lwwwwmod:dead_spruce\",\"config\":{}}", json(dir, "worldgen/configured_feature/dead_spruce").toString());
        var placed = json(dir, "worldgen/placed_feature/cobweb_feature");
        assertEquals("minecraft:random_patch", placed.getAsJsonObject("feature").get("type").getAsString());
        assertEquals("{\"type\":\"minecraft:count\",\"count\":2}", placed.getAsJsonArray("placement").get(0).toString());
        var biome = json(dir, "worldgen/biome/frigid_sea");
        assertEquals(0.3F, biome.get("temperature").getAsFloat());
        assertEquals(9419919, biome.getAsJsonObject("effects").get("water_color").getAsInt());
        assertEquals("lwwwwmod:wind_turtle", biome.getAsJsonObject("spawners").getAsJsonArray("creature").get(0).getAsJsonObject().get("type").getAsString());
        // features is a list of lists; the frigid sea glass cover must be first in the eleventh
        // inner list (index 10).
        assertEquals("lwwwwmod:frigid_sea_glass_cover", biome.getAsJsonArray("features").get(10).getAsJsonArray().get(0).getAsString());
    }

    /**
     * Resolves a generated file under data/lwwwwmod/ from its path without the .json suffix.
     */
    private static JsonObject json(Path dir, String file) {
        return JsonParser.parseString(read(dir.resolve("data/lwwwwmod/" + file + ".json"))).getAsJsonObject();
    }

    /**
     * Returns the exception text instead of throwing, so it can feed assertion messages even when
     * the file is missing.
     */
    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
