/*
 * Loads a named journal from the client's resource manager as a list of pages. loadJournal rejects
 * a null or blank name and trims it. readFromResourcePack then resolves the name to
 * lwwwwmod:journal/<name>.json, parses it with Gson into the wrapper holding a pages list, drops
 * null pages and returns the rest. Each failure is logged and yields Optional.empty instead of
 * throwing: a missing resource, a read or syntax error, no pages, or only null pages.
 */
package com.norlatix.lwwwwmod.journal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.norlatix.lwwwwmod.LwwwwMod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class JournalLoader {

    /**
     * Lenient mode lets the parser accept JSON that is not strictly valid; disabling HTML escaping
     * only affects output, not parsing.
     */
    private static final Gson GSON = new GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .create();

    private static final String JOURNAL_PATH = "journal/";

    public static Optional<List<JournalEntryData>> loadJournal(String journalName) {
        if (journalName == null || journalName.trim().isEmpty()) {
            LwwwwMod.LOGGER.warn("日志名称为空，无法加载");
            return Optional.empty();
        }

        return readFromResourcePack(journalName.trim());
    }

    private static Optional<List<JournalEntryData>> readFromResourcePack(String journalName) {
        // For the name "intro" this resolves to lwwwwmod:journal/intro.json.
        ResourceLocation location = new ResourceLocation("lwwwwmod", JOURNAL_PATH + journalName + ".json");
        ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
        Optional<Resource> resourceOpt = resourceManager.m_213713_(location);

        if (resourceOpt.isEmpty()) {
            LwwwwMod.LOGGER.error("未找到日志文件: {}", location);
            return Optional.empty();
        }

        // try-with-resources closes the reader, and with it the resource stream, on both the
        // success and the error paths.
        try (Reader reader = new InputStreamReader(resourceOpt.get().m_215507_(), StandardCharsets.UTF_8)) {
            JournalFile file = GSON.fromJson(reader, JournalFile.class);
            if (file == null || file.pages == null || file.pages.isEmpty()) {
                LwwwwMod.LOGGER.error("日志文件格式无效或没有任何页面: {}", journalName);
                return Optional.empty();
            }

            List<JournalEntryData> pages = new ArrayList<>();
            for (int i = 0; i < file.pages.size(); i++) {
                JournalEntryData page = file.pages.get(i);
                if (page == null) {
                    // The logged index i is zero-based, so a null first page is reported as page
                    // 0.
                    LwwwwMod.LOGGER.warn("日志 '{}' 的第 {} 页为空，已跳过", journalName, i);
                    continue;
                }
                pages.add(page);
            }

            if (pages.isEmpty()) {
                LwwwwMod.LOGGER.error("日志 '{}' 中没有任何有效页面", journalName);
                return Optional.empty();
            }

            LwwwwMod.LOGGER.debug("已加载日志 '{}'，共 {} 页", journalName, pages.size());
            return Optional.of(pages);
        } catch (IOException | JsonSyntaxException e) {
            LwwwwMod.LOGGER.error("加载日志失败: {}", journalName, e);
            return Optional.empty();
        }
    }

    /**
     * Mirrors the top-level JSON object; only its pages array is read, and other keys are ignored.
     */
    private static class JournalFile {
        private List<JournalEntryData> pages;
    }
}
