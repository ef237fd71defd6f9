/*
 * Defines the neon erosion stage settings and keeps a plain-field cache of two of them. The static
 * block creates the single INSTANCE with a fresh builder, and its constructor defines every entry;
 * only then is SPEC built, so the spec contains all of them. The mob pool lists are exposed only
 * as ConfigValue fields. isEnabled and stageCounts stay at their defaults, false and an empty
 * array, until loadConfig copies them out of the loaded config.
 */
package com.norlatix.lwwwwmod.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class NeonErosionConfig {
    public static final ForgeConfigSpec SPEC;
    public static final NeonErosionConfig INSTANCE;

    // --- 配置项声明 ---
    public final ForgeConfigSpec.BooleanValue enabled;
    /**
     * Infection thresholds per stage, in order; the default [100, 2000, 5000, 7000] describes four
     * stages.
     */
    public final ForgeConfigSpec.ConfigValue<List<? extends Integer>> stageInfectionCounts;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage1DifferentTypeMobs;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage2DifferentTypeMobs;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage3DifferentTypeMobs;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage4DifferentTypeMobs;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage3SameTypeMobs;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> stage4SameTypeMobs;

    // --- 运行时缓存字段 ---
    public boolean isEnabled = false;
    /**
     * Filtered copy of stageInfectionCounts; its length is the stage count that getTotalStages
     * reports.
     */
    public int[] stageCounts = new int[0];

    // --- 静态构造块 ---
    static {
        final var builder = new ForgeConfigSpec.Builder();
        // The constructor must run against the builder before build, otherwise its entries would
        // be missing from SPEC.
        INSTANCE = new NeonErosionConfig(builder);
        SPEC = builder.build();
    }

    // --- 私有构造函数 ---
    private NeonErosionConfig(ForgeConfigSpec.Builder builder) {
        builder.comment("霓虹侵蚀阶段配置").push("neon_erosion");

        enabled = builder
                .comment("是否启用霓虹侵蚀阶段全局事件。")
                .define("enabled", false);

        // The validator accepts only Integers above zero, so an element such as 0 or a string
        // fails validation of the list.
        stageInfectionCounts = builder
                .comment("每个阶段所需的感染数量。",
                        "示例: [100, 2000, 5000, 7000] ")
                .defineList("stage_infection_counts", List.of(100, 2000, 5000, 7000),
                        obj -> (obj instanceof Integer i && i > 0));

        stage1DifferentTypeMobs = builder
                .comment("不同类检查池：阶段 1 列表。",
                        "本池中的生物生成时不做同类型检查。",
                        "格式: 命名空间:注册名")
                .defineList("stage1_different_type_mobs", List.of("lwwwwmod:neon_letter"), obj -> obj instanceof String);

        // The config text describes the stage 2 to 4 different-type pools as merged with earlier
        // stages, so each list holds only its additions.
        stage2DifferentTypeMobs = builder
                .comment("不同类检查池：阶段 2 合并列表。",
                        "会与之前阶段的不同类检查池合并，不需要重复添加已有生物。",
                        "本池中的生物生成时不做同类型检查。")
                .defineList("stage2_different_type_mobs", List.of(
                        "lwwwwmod:neon_stop",
                        "lwwwwmod:neon_check",
                        "lwwwwmod:neon_lantern",
                        "lwwwwmod:neon_slip"
                ), obj -> obj instanceof String);

        stage3DifferentTypeMobs = builder
                .comment("不同类检查池：阶段 3 合并列表。",
                        "会与之前阶段的不同类检查池合并，不需要重复添加已有生物。",
                        "本池中的生物生成时不做同类型检查。")
                .defineList("stage3_different_type_mobs", List.of(), obj -> obj instanceof String);

        stage4DifferentTypeMobs = builder
                .comment("不同类检查池：阶段 4+ 合并列表。默认空。",
                        "会与之前阶段的不同类检查池合并，不需要重复添加已有生物。",
                        "本池中的生物生成时不做同类型检查。",
                        "从阶段 4 开始之后的阶段不会增加刷新概率，但生物生成时会被强制赋予更高的霓虹亲和（无论是否是原生霓虹生物）。")
                .defineList("stage4_different_type_mobs", List.of(), obj -> obj instanceof String);

        // The same-type pools start at stage 3 and are separate from the different-type pools; per
        // its config text, stage 4 adds to this list.
        stage3SameTypeMobs = builder
                .comment("同类检查池：阶段 3 列表。阶段 4+ 继续沿用。",
                        "本池独立于不同类检查池。",
                        "本池中的生物生成前会检查周围是否已有同类型实体，有则不生成。")
                .defineList("stage3_same_type_mobs", List.of(
                        "lwwwwmod:neon_light",
                        "lwwwwmod:neon_ghost",
                        "lwwwwmod:neon_painter",
                        "lwwwwmod:neon_puppet",
                        "lwwwwmod:neon_fire_ice",
                        "lwwwwmod:neon_help"
                ), obj -> obj instanceof String);

        stage4SameTypeMobs = builder
                .comment("同类检查池：阶段 4+ 合并列表。默认空。",
                        "会与阶段 3 的同类检查池合并，不需要重复添加已有生物。",
                        "本池中的生物生成前会检查周围是否已有同类型实体，有则不生成。",
                        "从阶段 4 开始之后的阶段不会增加刷新概率，但生物生成时会被强制赋予更高的霓虹亲和（无论是否是原生霓虹生物）。")
                .defineList("stage4_same_type_mobs", List.of(), obj -> obj instanceof String);

        builder.pop();
    }

    // --- 加载逻辑 ---
    public void loadConfig() {
        // 从 ConfigValue 读取的值赋给普通字段
        isEnabled = enabled.get();

        // 处理阶段数量缓存
        List<? extends Integer> list = stageInfectionCounts.get();
        // Re-checks each element even though the spec validator already demands positive Integers,
        // so stageCounts can only hold positive values, in their original order; [100, 2000, 5000,
        // 7000] yields a four-element array.
        List<Integer> valid = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof Integer i && i > 0) {
                valid.add(i);
            }
        }
        // Unboxes into a primitive array sized to the surviving entries; an empty list gives a
        // zero-length array, and getTotalStages then returns 0.
        stageCounts = new int[valid.size()];
        for (int i = 0; i < valid.size(); i++) {
            stageCounts[i] = valid.get(i);
        }
    }

    public int getTotalStages() {
        return stageCounts.length;
    }
}
