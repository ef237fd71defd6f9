/*
 * Loads the vending catalog from data-pack JSON on each resource reload and publishes it through
 * VendingTradeCatalogManager. apply picks one JSON entry, parses it with Gson into a
 * VendingTradeCatalog and runs validate(). It installs the catalog only if no errors come back.
 * Every other path resets the manager to the built-in default, including no files, no matching
 * key, a parse failure or a failed check, so a reload never keeps the previous catalog.
 */
package com.norlatix.lwwwwmod.vending;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.norlatix.lwwwwmod.LwwwwMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * 从数据包 {@code data/<namespace>/vending/} 目录读取售货机目录。
 *
 * <p>优先读取 {@code data/lwwwwmod/vending/trades.json}；若不存在，则使用
 * 同目录下按资源 ID 排序后的第一个 {@code lwwwwmod} 命名空间文件。
 */
public class VendingTradeDataReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public VendingTradeDataReloadListener() {
        super(GSON, "vending");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects,
                         ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        if (objects == null || objects.isEmpty()) {
            LwwwwMod.LOGGER.warn("未找到售货机交易数据 data/lwwwwmod/vending/trades.json，使用内置默认目录");
            VendingTradeCatalogManager.resetToDefault();
            return;
        }

        ResourceLocation preferred = new ResourceLocation("lwwwwmod", "trades");
        ResourceLocation key = objects.containsKey(preferred) ? preferred : null;
        if (key == null) {
            List<ResourceLocation> keys = new ArrayList<>(objects.keySet());
            // Sorting by the full string makes the fallback choice independent of map order: given
            // lwwwwmod:b_shop and lwwwwmod:a_shop, a_shop is chosen.
            keys.sort(Comparator.comparing(ResourceLocation::toString));
            for (ResourceLocation candidate : keys) {
                if ("lwwwwmod".equals(candidate.m_135827_())) {
                    key = candidate;
                    break;
                }
            }
        }

        if (key == null) {
            LwwwwMod.LOGGER.warn("没有找到命名空间 {} 的售货机交易数据，使用内置默认目录", "lwwwwmod");
            VendingTradeCatalogManager.resetToDefault();
            return;
        }

        try {
            VendingTradeCatalog loaded = GSON.fromJson(objects.get(key), VendingTradeCatalog.class);
            // Gson returns null for a JSON null, and throwing sends it through the same catch
            // branch as a parse error.
            if (loaded == null) {
                throw new IllegalArgumentException("目录为空");
            }
            List<String> errors = loaded.validate();
            // A single error rejects the whole file, so no part of it is applied.
            if (!errors.isEmpty()) {
                LwwwwMod.LOGGER.error("售货机交易数据 {} 校验失败，使用内置默认目录：\n{}", key, String.join("\n", errors));
                VendingTradeCatalogManager.resetToDefault();
                return;
            }
            VendingTradeCatalogManager.set(loaded);
            // validate() has confirmed that tiers is non-empty and holds no null tier, so this
            // stream cannot hit a null tier.
            int offerCount = loaded.tiers.stream()
                    .mapToInt(tier -> tier.offers != null ? tier.offers.size() : 0)
                    .sum();
            LwwwwMod.LOGGER.info("已加载售货机交易数据 {}：{} 层，{} 项交易",
                    key, loaded.tiers.size(), offerCount);
        } catch (RuntimeException exception) {
            LwwwwMod.LOGGER.error("读取售货机交易数据 {} 失败，使用内置默认目录", key, exception);
            VendingTradeCatalogManager.resetToDefault();
        }
    }
}
