/*
 * Declares an opt-in aggressive-neon switch and a list of entity ids exempt from it, in a separate
 * Forge spec built in the static block. isEntityBlacklisted checks exemption by exact string match
 * against the current list, either from an id string or from a LivingEntity whose type id it works
 * out first. loadConfig does nothing, so the list is read fresh from the config value on each
 * call.
 */
package com.norlatix.lwwwwmod.config;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class NeonAggressiveConfig {

    public static final ForgeConfigSpec SPEC;
    public static final NeonAggressiveConfig INSTANCE;

    public final ForgeConfigSpec.BooleanValue aggressiveNeonEnabled;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> aggressiveBlacklist;

    static {
        Pair<NeonAggressiveConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(NeonAggressiveConfig::new);
        SPEC = specPair.getRight();
        INSTANCE = specPair.getLeft();
    }

    NeonAggressiveConfig(ForgeConfigSpec.Builder builder) {
        builder.comment("侵略性霓虹配置")
                .push("aggressive");

        aggressiveNeonEnabled = builder
                .comment("若为 true，任何具有霓虹亲和的生物在空闲时会主动攻击附近没有霓虹亲和的生物")
                .define("enable", false);

        // The validator rejects entries that are not strings and also empty strings.
        aggressiveBlacklist = builder
                .comment("若启用侵略性霓虹，则以下生物不会被主动攻击")
                .defineList("blacklist",
                        Arrays.asList(
                                "lwwwwmod:queen_entity",
                                "lwwwwmod:queen_phase2_entity",
                                "lwwwwmod:memory_butterfly",
                                "spore:scent",
                                "touhou_little_maid:maid",
                                "dummmmmmy:target_dummy"
                        ),
                        obj -> obj instanceof String && !((String)obj).isEmpty()
                );

        builder.pop();
    }

    public void loadConfig() {
        // 不需要额外的加载逻辑
    }

    // 辅助方法
    public boolean isEntityBlacklisted(String registryName) {
        // A null or empty name never counts as blacklisted; the other names are matched by
        // List.contains, which is exact and case-sensitive.
        if (registryName == null || registryName.isEmpty()) return false;
        List<? extends String> blacklist = aggressiveBlacklist.get();
        return blacklist != null && blacklist.contains(registryName);
    }

    public boolean isEntityBlacklisted(LivingEntity entity) {
        if (entity == null) return false;
        // Builds the id string from EntityType.m_20613_ applied to entity.m_6095_(), then reuses
        // the string overload.
        String registryName = EntityType.m_20613_(entity.m_6095_()).toString();
        return isEntityBlacklisted(registryName);
    }
}
