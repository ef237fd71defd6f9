/*
 * Defines the element reaction switches as a Forge config spec built once in the static block and
 * exposes each switch through a static getter. Through loadConfig, which ConfigManager calls, it
 * prints a summary of the active settings.
 */
package com.norlatix.lwwwwmod.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ElementReactionConfig {

    /**
     * INSTANCE is created before the static block runs, which works because the constructor
     * touches no config state.
     */
    public static final ElementReactionConfig INSTANCE = new ElementReactionConfig();
    public static final ForgeConfigSpec SPEC;

    public static ForgeConfigSpec.BooleanValue ENABLE_ELEMENT_REACTIONS;
    public static ForgeConfigSpec.BooleanValue ONLY_PLAYER_DAMAGE_TRIGGERS;
    public static ForgeConfigSpec.BooleanValue ONLY_NEON_AFFINITY_TRIGGERS;
    public static ForgeConfigSpec.BooleanValue ENABLE_ENVIRONMENT_REACTIONS;

    static {
        // Every value must be defined on this builder before build(); push and pop put all four
        // keys under the element_reactions section.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("元素反应系统配置").push("element_reactions");

        ENABLE_ELEMENT_REACTIONS = builder
                .comment("启用/禁用整个元素反应系统")
                .define("enable_element_reactions", true);

        ONLY_PLAYER_DAMAGE_TRIGGERS = builder
                .comment("仅玩家和环境伤害触发元素反应")
                .define("only_player_damage_triggers", false);

        ONLY_NEON_AFFINITY_TRIGGERS = builder
                .comment("仅霓虹亲和属性值 ≥ 1.0 的生物和环境伤害触发元素反应")
                .define("only_neon_affinity_triggers", false);

        ENABLE_ENVIRONMENT_REACTIONS = builder
                .comment("是否允许环境伤害触发元素反应",
                        "（注意：环境造成魔法伤害本身就不会触发反应，不会受到配置影响）")
                .define("enable_environment_reactions", true);

        builder.pop();

        SPEC = builder.build();
    }

    private ElementReactionConfig() {}

    /**
     * Each getter reads the value through its spec entry at call time, so callers see reloaded
     * settings.
     */
    public static boolean isElementReactionsEnabled() {
        return ENABLE_ELEMENT_REACTIONS.get();
    }

    public static boolean isOnlyPlayerDamageTriggers() {
        return ONLY_PLAYER_DAMAGE_TRIGGERS.get();
    }

    public static boolean isOnlyNeonAffinityTriggers() {
        return ONLY_NEON_AFFINITY_TRIGGERS.get();
    }

    public static boolean isEnvironmentReactionsEnabled() {
        return ENABLE_ENVIRONMENT_REACTIONS.get();
    }

    /**
     * Only prints. With the defaults (enabled, both restrictions off, environment on), the single
     * line logged is the one saying environment damage may trigger reactions. When the system is
     * disabled, the other three flags are not reported.
     */
    public void loadConfig() {
        if (!isElementReactionsEnabled()) {
            System.out.println("[ElementReaction] 元素反应系统已禁用");
        } else {
            if (isOnlyPlayerDamageTriggers()) {
                System.out.println("[ElementReaction] 仅允许玩家伤害触发");
            }
            if (isOnlyNeonAffinityTriggers()) {
                System.out.println("[ElementReaction] 仅允许霓虹亲和≥1的攻击者触发");
            }
            if (isEnvironmentReactionsEnabled()) {
                System.out.println("[ElementReaction] 环境伤害允许触发反应");
            } else {
                System.out.println("[ElementReaction] 环境伤害禁止触发反应");
            }
        }
    }
}
