/*
 * Defines one switch for hunter spawning in its own Forge spec, which is built once in the static
 * block; isHunterSpawnEnabled reads it through INSTANCE, so it only gives the configured value
 * after SPEC is registered and loaded.
 */
package com.norlatix.lwwwwmod.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration for Hunter spawns
 */
public class HunterSpawnConfig {

    public static final ForgeConfigSpec SPEC;
    public static final HunterSpawnConfig INSTANCE;

    public final ForgeConfigSpec.BooleanValue hunterSpawnEnabled;

    static {
        // configure runs the constructor on a fresh builder and returns the instance paired with
        // the built spec, so the spec holds exactly the entries the constructor defines.
        Pair<HunterSpawnConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(HunterSpawnConfig::new);
        SPEC = specPair.getRight();
        INSTANCE = specPair.getLeft();
    }

    private HunterSpawnConfig(ForgeConfigSpec.Builder builder) {
        builder.comment("猎忆人生成配置")
                .push("hunter_spawn");

        hunterSpawnEnabled = builder
                .comment("是否允许【猎忆人】主动在霓光摇篮曲附近生成")
                .define("hunter_spawn_enabled", true);

        builder.pop();
    }

    /**
     * 静态方法：检查是否允许猎忆人生成
     * @return true 如果允许，false 如果禁止
     */
    public static boolean isHunterSpawnEnabled() {
        return INSTANCE.hunterSpawnEnabled.get();
    }

    public void loadConfig() {
        // 可以在这里添加配置加载时的日志
    }
}
