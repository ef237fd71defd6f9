/*
 * Reads two entity-matching lists from a Forge config and answers whether a given entity or mod
 * appears in them. The static block defines both lists under neon_letter_interaction, builds SPEC
 * and then creates INSTANCE, whose constructor at once calls loadConfig to copy the lists into
 * private ArrayLists. Later calls to loadConfig refresh those copies. The query methods and
 * getters work only on the copies, never on the live config, so a config change takes effect only
 * after a reload.
 */
package com.norlatix.lwwwwmod.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 霓光闪烁交互配置
 */
public class NeonInteractionConfig {
    
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    
    /**
     * 不会被衍生青石吸引的生物列表
     * 这些生物不会被衍生青石吸引仇恨
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> IMMUNE_ENTITIES;
    
    /**
     * 霓光闪烁不影响的生物列表
     * 这些生物攻击衍生青石时会获得霓虹故障效果而不是霓光闪烁，并且不会被霓光闪烁效果传染
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SPECIAL_INTERACTION_ENTITIES;
    
    static {
        BUILDER.comment("霓光闪烁交互配置").push("neon_letter_interaction");
        
        IMMUNE_ENTITIES = BUILDER
                .comment(
                        "不会被衍生青石吸引的生物列表",
                        "这些生物不会被衍生青石吸引仇恨",
                        "格式：实体ID (如：minecraft:creeper) 或 模组ID (如：lwwwwmod，表示该模组所有生物)",
                        "示例：[\"minecraft:creeper\", \"lwwwwmod\"]"
                )
                .defineList("immune_entities",
                        List.of("minecraft:creeper", "touhou_little_maid:maid"),
                        obj -> obj instanceof String);
        
        SPECIAL_INTERACTION_ENTITIES = BUILDER
                .comment(
                        "霓光闪烁不影响的生物列表",
                        "这些生物攻击衍生青石时会获得霓虹故障效果而不是霓光闪烁，同时也不会被霓光闪烁效果传染",
                        "格式：实体ID (如：minecraft:skeleton) 或 模组ID (如：lwwwwmod，表示该模组所有生物)",
                        "示例：[\"minecraft:skeleton\", \"lwwwwmod\"]"
                )
                .defineList("special_interaction_entities",
                        List.of("touhou_little_maid:maid", "dummmmmmy:target_dummy", "the_flesh_that_hates:flesh_hunter_two"),
                        obj -> obj instanceof String);
        
        BUILDER.pop();
        
        SPEC = BUILDER.build();
        
        // Created last, after SPEC exists, because its constructor reads both ConfigValues through
        // loadConfig.
        INSTANCE = new NeonInteractionConfig();
    }
    
    public static final NeonInteractionConfig INSTANCE;
    
    /**
     * Private copies that loadConfig replaces whole; they start empty, so every query returns
     * false until a load succeeds.
     */
    private List<String> immuneEntities = new ArrayList<>();
    private List<String> specialInteractionEntities = new ArrayList<>();
    
    private NeonInteractionConfig() {
        loadConfig();
    }
    
    public void loadConfig() {
        // Any exception is caught and printed. If reading the second list throws, immuneEntities
        // already holds the new copy while specialInteractionEntities keeps its previous contents.
        try {
            // 加载免疫生物列表
            List<? extends String> immuneList = IMMUNE_ENTITIES.get();
            this.immuneEntities = new ArrayList<>(immuneList);
            
            // 加载特殊交互生物列表
            List<? extends String> specialList = SPECIAL_INTERACTION_ENTITIES.get();
            this.specialInteractionEntities = new ArrayList<>(specialList);
            
            System.out.println("NeonInteractionConfig loaded:");
            System.out.println("  Immune entities: " + immuneEntities);
            System.out.println("  Special interaction entities: " + specialInteractionEntities);
        } catch (Exception e) {
            System.err.println("Failed to load NeonInteractionConfig: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 检查实体是否免疫衍生青石吸引
     * @param entityId 实体ID
     * @param modId 模组ID
     * @return 是否免疫
     */
    public boolean isEntityImmuneToAttraction(String entityId, String modId) {
        return matchesAny(entityId, modId, immuneEntities);
    }
    
    /**
     * 检查实体是否有特殊交互（不会被霓光闪烁影响，而是获得故障效果）
     * @param entityId 实体ID
     * @param modId 模组ID
     * @return 是否有特殊交互
     */
    public boolean hasSpecialInteraction(String entityId, String modId) {
        // Uses the same matching rules as isEntityImmuneToAttraction, only against the
        // special-interaction list.
        return matchesAny(entityId, modId, specialInteractionEntities);
    }
    
    /**
     * 检查实体ID或模组ID是否在列表中
     * @param entityId 实体ID
     * @param modId 模组ID
     * @param patterns 要检查的列表
     * @return 是否匹配
     */
    private boolean matchesAny(String entityId, String modId, List<String> patterns) {
        if (patterns.isEmpty()) {
            return false;
        }
        
        // Each pattern is tried three ways, and the first hit returns true: case-insensitive
        // equality with the full entity id, case-insensitive equality with the mod id, and, for a
        // pattern without a colon, a case-sensitive suffix match on the name after the colon. For
        // example, pattern creeper matches minecraft:creeper by the third rule, and pattern
        // lwwwwmod matches any entity whose modId is lwwwwmod by the second.
        for (String pattern : patterns) {
            // 精确匹配实体ID
            if (pattern.equalsIgnoreCase(entityId)) {
                return true;
            }
            
            // 匹配整个模组
            if (pattern.equalsIgnoreCase(modId)) {
                return true;
            }
            
            // 不含冒号的条目也匹配实体ID中冒号后的注册名
            if (!pattern.contains(":") && entityId.endsWith(":" + pattern)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 获取免疫生物列表
     */
    public List<String> getImmuneEntities() {
        // Returns a fresh copy, so callers cannot change the cached list.
        return new ArrayList<>(immuneEntities);
    }
    
    /**
     * 获取特殊交互生物列表
     */
    public List<String> getSpecialInteractionEntities() {
        return new ArrayList<>(specialInteractionEntities);
    }
}
