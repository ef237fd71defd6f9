/*
 * Declares block-cleanup settings for two purification skills, ice and fire, as a Forge spec and
 * keeps them cached in parsed form for lookups. The constructor defines the raw string lists and
 * the numeric entries. loadConfig must then run, once config values are available and again on
 * each reload, to clear and refill the maps and sets from those lists. Getters hand out read-only
 * views of the caches, the should/get helpers query them with a boolean that picks ice or fire,
 * and radius and particle settings are read from the spec on every call.
 */
package com.norlatix.lwwwwmod.config;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 专门用于存储本模组感染清理功能的配置类
 */
public class InfectCleanupConfig {

    public static final InfectCleanupConfig INSTANCE;
    public static final ForgeConfigSpec SPEC;

    static {
        // configure builds the spec from the entries defined in the constructor and pairs it with
        // the instance it created.
        Pair<InfectCleanupConfig, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder()
                .configure(InfectCleanupConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    // 配置值定义
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> iceConversionMappings;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> iceBlockTags;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> iceDirectRemovals;
    private final ForgeConfigSpec.IntValue iceCleanupRadius;
    private final ForgeConfigSpec.BooleanValue iceEnableParticles;
    private final ForgeConfigSpec.IntValue iceParticleCount;

    private final ForgeConfigSpec.ConfigValue<List<? extends String>> fireConversionMappings;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> fireBlockTags;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> fireDirectRemovals;
    private final ForgeConfigSpec.IntValue fireCleanupRadius;
    private final ForgeConfigSpec.BooleanValue fireEnableParticles;
    private final ForgeConfigSpec.IntValue fireParticleCount;

    // 存储解析后的配置数据
    private final Map<String, String> iceConversionMap = new HashMap<>();
    private final Set<String> iceTagSet = new HashSet<>();
    private final Set<String> iceDirectRemovalSet = new HashSet<>();
    private final Map<String, String> fireConversionMap = new HashMap<>();
    private final Set<String> fireTagSet = new HashSet<>();
    private final Set<String> fireDirectRemovalSet = new HashSet<>();

    public InfectCleanupConfig(ForgeConfigSpec.Builder builder) {
        builder.comment("誓约苦痛之爱感染清理配置").push("infection_cleanup");

        builder.comment("冰霜净化配置").push("ice_purification");
        // Each entry must have the form source->target; an entry that does not split into exactly
        // two parts is dropped without notice when loading.
        this.iceConversionMappings = builder
                .comment("冰霜技能方块转换列表 (格式: '需转换方块ID->目标方块ID')")
                .defineList("iceConversionMappings", Arrays.asList(
                        "spore:infested_stone->minecraft:stone",
                        "minecraft:mycelium->minecraft:dirt",
                        "spore:infested_dirt->minecraft:dirt",
                        "spore:infested_deepslate->minecraft:deepslate",
                        "spore:infested_sand->minecraft:sand",
                        "spore:infested_gravel->minecraft:gravel",
                        "spore:infested_netherrack->minecraft:netherrack",
                        "spore:infested_end_stone->minecraft:end_stone",
                        "spore:infested_soul_sand->minecraft:soul_sand",
                        "spore:infested_red_sand->minecraft:red_sand",
                        "spore:infested_clay->minecraft:clay",
                        "spore:infested_cobblestone->minecraft:cobblestone",
                        "spore:infested_cobbled_deepslate->minecraft:cobbled_deepslate",
                        "spore:infested_laboratory_block->spore:lab_block",
                        "spore:infested_laboratory_block1->spore:lab_block1",
                        "spore:infested_laboratory_block2->spore:lab_block2",
                        "spore:infested_laboratory_block3->spore:lab_block3"
                ), o -> o instanceof String);

        this.iceBlockTags = builder
                .comment("冰霜技能需要移除的方块标签列表", "示例: spore:fungal_blocks, spore:removable_foliage")
                .defineList("iceBlockTags", Arrays.asList(
                        "spore:fungal_blocks",
                        "spore:removable_foliage",
                        "spore:biomass_to_membrane"
                ), o -> o instanceof String);

        this.iceDirectRemovals = builder
                .comment("冰霜技能需要直接移除的方块ID列表")
                .defineList("iceDirectRemovals", Arrays.asList(
                        "spore:crusted_bile",
                        "spore:mycelium_block"
                ), o -> o instanceof String);

        this.iceCleanupRadius = builder
                .comment("冰霜技能清理半径")
                .defineInRange("iceCleanupRadius", 20, 1, 64);

        this.iceEnableParticles = builder
                .comment("冰霜技能是否启用清理时的粒子效果")
                .define("iceEnableParticles", true);

        this.iceParticleCount = builder
                .comment("冰霜技能每个方块清理时生成的粒子数量")
                .defineInRange("iceParticleCount", 3, 0, 20);

        builder.pop(); // ice_purification

        // The fire lists default to empty, so fire lookups match nothing unless the config file
        // fills them.
        builder.comment("火焰净化配置").push("fire_purification");
        // 火焰配置默认为空
        this.fireConversionMappings = builder
                .comment("火焰技能方块转换列表 (格式: '需转换方块ID->目标方块ID')")
                .defineList("fireConversionMappings", Arrays.asList(), o -> o instanceof String);

        this.fireBlockTags = builder
                .comment("火焰技能需要移除的方块标签列表")
                .defineList("fireBlockTags", Arrays.asList(), o -> o instanceof String);

        this.fireDirectRemovals = builder
                .comment("火焰技能需要直接移除的方块ID列表")
                .defineList("fireDirectRemovals", Arrays.asList(), o -> o instanceof String);

        this.fireCleanupRadius = builder
                .comment("火焰技能清理半径")
                .defineInRange("fireCleanupRadius", 15, 1, 64);

        this.fireEnableParticles = builder
                .comment("火焰技能是否启用清理时的粒子效果")
                .define("fireEnableParticles", true);

        this.fireParticleCount = builder
                .comment("火焰技能每个方块清理时生成的粒子数量")
                .defineInRange("fireParticleCount", 3, 0, 20);

        builder.pop(); // fire_purification

        builder.pop(); // infection_cleanup
    }

    /**
     * 将配置列表解析到缓存的映射和集合中
     */
    public void loadConfig() {
        // 清空旧数据以支持重载
        this.iceConversionMap.clear();
        this.iceTagSet.clear();
        this.iceDirectRemovalSet.clear();
        this.fireConversionMap.clear();
        this.fireTagSet.clear();
        this.fireDirectRemovalSet.clear();

        // 解析冰霜配置
        for (final String mapping : iceConversionMappings.get()) {
            // For example, "spore:infested_stone->minecraft:stone" gives two parts and maps
            // spore:infested_stone to minecraft:stone. "a->b->c" gives three parts and is skipped.
            // "a->" gives one part, because split drops trailing empty strings, and is skipped.
            // When a source appears twice, the later entry wins because put overwrites.
            String[] parts = mapping.split("->");
            if (parts.length == 2) {
                iceConversionMap.put(parts[0].trim(), parts[1].trim());
            }
        }
        // 解析火焰配置
        for (final String mapping : fireConversionMappings.get()) {
            String[] parts = mapping.split("->");
            if (parts.length == 2) {
                fireConversionMap.put(parts[0].trim(), parts[1].trim());
            }
        }
        // 加载标签和直接移除列表
        iceTagSet.addAll(iceBlockTags.get().stream().map(String::trim).collect(Collectors.toSet()));
        fireTagSet.addAll(fireBlockTags.get().stream().map(String::trim).collect(Collectors.toSet()));
        iceDirectRemovalSet.addAll(iceDirectRemovals.get().stream().map(String::trim).collect(Collectors.toSet()));
        fireDirectRemovalSet.addAll(fireDirectRemovals.get().stream().map(String::trim).collect(Collectors.toSet()));
    }

    // 公共访问方法
    public Map<String, String> getIceConversionMap() {
        // The view cannot be changed by callers, but it reflects the cache itself, so a caller
        // holding it sees the contents refilled by a later loadConfig.
        return Collections.unmodifiableMap(iceConversionMap);
    }

    public Set<String> getIceTagSet() {
        return Collections.unmodifiableSet(iceTagSet);
    }

    public Set<String> getIceDirectRemovalSet() {
        return Collections.unmodifiableSet(iceDirectRemovalSet);
    }

    public int getIceCleanupRadius() {
        return iceCleanupRadius.get();
    }

    public boolean isIceParticlesEnabled() {
        return iceEnableParticles.get();
    }

    public int getIceParticleCount() {
        return iceParticleCount.get();
    }

    public Map<String, String> getFireConversionMap() {
        return Collections.unmodifiableMap(fireConversionMap);
    }

    public Set<String> getFireTagSet() {
        return Collections.unmodifiableSet(fireTagSet);
    }

    public Set<String> getFireDirectRemovalSet() {
        return Collections.unmodifiableSet(fireDirectRemovalSet);
    }

    public int getFireCleanupRadius() {
        return fireCleanupRadius.get();
    }

    public boolean isFireParticlesEnabled() {
        return fireEnableParticles.get();
    }

    public int getFireParticleCount() {
        return fireParticleCount.get();
    }

    // 简化的配置检查方法
    public boolean shouldConvertBlock(String blockId, boolean isIceSkill) {
        // blockId is used as given, without trimming, so it must match the trimmed config key
        // exactly, including case.
        return isIceSkill ? iceConversionMap.containsKey(blockId) : fireConversionMap.containsKey(blockId);
    }

    public String getTargetBlock(String blockId, boolean isIceSkill) {
        // Returns null when the block has no mapping, so callers need shouldConvertBlock first or
        // a null check.
        return isIceSkill ? iceConversionMap.get(blockId) : fireConversionMap.get(blockId);
    }

    public boolean shouldRemoveDirectly(String blockId, boolean isIceSkill) {
        // Only the direct-removal ids are checked here; the tag sets are not used by this method.
        return isIceSkill ? iceDirectRemovalSet.contains(blockId) : fireDirectRemovalSet.contains(blockId);
    }
}
