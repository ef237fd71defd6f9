/*
 * Loads voice presets once from lwwwwmod:voice_presets.json and passes the parsed root object to
 * VoicePresets.apply. ensureLoaded does its work only once, guarded by a static flag, and reload
 * clears VoicePresets before loading again.
 */
package com.norlatix.lwwwwmod.dialogue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.voice.VoicePresets;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class VoicePresetAssets {
    private static final ResourceLocation FILE = new ResourceLocation("lwwwwmod", "voice_presets.json");
    private static boolean loaded;

    private VoicePresetAssets() {
    }

    public static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before the attempt, so a missing file or a failed parse is not retried
        // on later calls until reload runs.
        loaded = true;
        try {
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(FILE);
            // An absent file is not an error: presets stay as VoicePresets currently holds them
            // and nothing is logged.
            if (resource.isEmpty()) {
                return;
            }
            try (Reader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                VoicePresets.apply(root);
            }
        } catch (Exception e) {
            LwwwwMod.LOGGER.warn("加载音色预设失败: {}", FILE, e);
        }
    }

    public static void reload() {
        // Clearing the flag first lets ensureLoaded run again after VoicePresets.reset.
        loaded = false;
        VoicePresets.reset();
        ensureLoaded();
    }
}
