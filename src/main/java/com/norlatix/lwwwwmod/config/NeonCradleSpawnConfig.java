/*
 * Declares the spawn settings as a Forge config spec and exposes static getters over it. A static
 * initializer defines every entry on one builder, under a neon_cradle_spawn section with a nested
 * amnesty section, and then freezes the builder into SPEC. Each getter reads its ConfigValue on
 * every call instead of caching it, so a reloaded file shows up on the next read.
 */
package com.norlatix.lwwwwmod.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 霓光摇篮曲生成配置
 */
public class NeonCradleSpawnConfig {
    
    public static final NeonCradleSpawnConfig INSTANCE = new NeonCradleSpawnConfig();
    
    /**
     * Exists only after the static block has defined every entry and called build.
     */
    public static final ForgeConfigSpec SPEC;
    
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> SPAWN_DIMENSIONS;
    public static ForgeConfigSpec.LongValue SPAWN_COOLDOWN_DAYS;
    public static ForgeConfigSpec.LongValue INITIAL_WAIT_DAYS;
    
    // 自动激活配置
    public static ForgeConfigSpec.BooleanValue AUTO_ACTIVATE;
    /**
     * Limited to 0 through 100, default 0; the config text ties this day number to AUTO_ACTIVATE
     * being on.
     */
    public static ForgeConfigSpec.LongValue AUTO_ACTIVATE_DAY;
    
    // 消息配置
    public static ForgeConfigSpec.BooleanValue SHOW_ACTIVATION_MESSAGE;
    public static ForgeConfigSpec.BooleanValue SHOW_SPAWN_MESSAGE;
    
    // 外部触发
    public static ForgeConfigSpec.BooleanValue ALLOW_EXTERNAL_TRIGGER;
    public static ForgeConfigSpec.BooleanValue ALLOW_EXTERNAL_RESET;
    
    // 赦免区域配置
    public static ForgeConfigSpec.BooleanValue ALLOW_AMNESTY_ITEM;
    public static ForgeConfigSpec.IntValue AMNESTY_REQUIRED_OP_LEVEL;
    public static ForgeConfigSpec.IntValue MAX_AMNESTY_POSITIONS;
    public static ForgeConfigSpec.IntValue AMNESTY_RADIUS;
    
    private NeonCradleSpawnConfig() {
    }
    
    static {
        final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
        
        // push opens a named section; entries defined before the matching pop land under it,
        // giving keys such as neon_cradle_spawn.auto_activate.
        BUILDER.comment("霓光摇篮曲生成配置").push("neon_cradle_spawn");
        
        AUTO_ACTIVATE = BUILDER
            .comment("是否自动激活生成系统")
            .define("auto_activate", false);
        
        AUTO_ACTIVATE_DAY = BUILDER
            .comment("如果启用自动激活，在第几天自动激活")
            .defineInRange("auto_activate_day", 0L, 0L, 100L);
        
        ALLOW_EXTERNAL_TRIGGER = BUILDER
            .comment("是否允许玩家主动激活生成系统")
            .define("allow_external_trigger", true);
        
        ALLOW_EXTERNAL_RESET = BUILDER
            .comment("是否允许玩家主动关闭生成系统")
            .define("allow_external_reset", true);
        
        SHOW_ACTIVATION_MESSAGE = BUILDER
            .comment("是否显示激活消息")
            .define("show_activation_message", true);
        
        SHOW_SPAWN_MESSAGE = BUILDER
            .comment("是否显示霓光摇篮曲生成消息")
            .define("show_spawn_message", true);
        
        // The validator only checks that each element is a String, so it does not check the id
        // format; the default holds just the overworld.
        SPAWN_DIMENSIONS = BUILDER
            .comment("允许生成的维度列表，格式: ['维度id', '维度id', ...]")
            .defineList("spawn_dimensions", 
                Arrays.asList("minecraft:overworld"), 
                obj -> obj instanceof String);
        
        // The lower bound of 1 keeps the cooldown from being zero; the spec's range check rejects
        // values outside 1 to 100.
        SPAWN_COOLDOWN_DAYS = BUILDER
            .comment("生成冷却天数")
            .defineInRange("spawn_cooldown_days", 5L, 1L, 100L);
        
        INITIAL_WAIT_DAYS = BUILDER
            .comment("世界创建后达到多少天可以首次生成")
            .defineInRange("initial_wait_days", 1L, 0L, 100L);
        
        // 赦免区域配置
        BUILDER.comment("赦免区域配置").push("amnesty");
        
        // Entries from here to the first pop sit in the nested amnesty section, for example
        // neon_cradle_spawn.amnesty.allow_amnesty_item.
        ALLOW_AMNESTY_ITEM = BUILDER
            .comment("是否允许玩家使用[沉默广播]设置赦免区域")
            .define("allow_amnesty_item", true);
        
        AMNESTY_REQUIRED_OP_LEVEL = BUILDER
            .comment("使用赦免物品所需的 OP 等级")
            .defineInRange("amnesty_required_op_level", 0, 0, 4);
        
        MAX_AMNESTY_POSITIONS = BUILDER
            .comment("每个维度最多可设置的赦免位置数量")
            .defineInRange("max_amnesty_positions", 5, 1, 20);
        
        // Radius in blocks, limited to 32 to 512, default 200; per its config text, it excludes
        // both target players and spawn points within that distance.
        AMNESTY_RADIUS = BUILDER
            .comment("赦免区域半径（格），在此范围内的玩家不会被选为生成目标，生成点也不会落在此范围内")
            .defineInRange("amnesty_radius", 200, 32, 512);
        
        // Closes amnesty first and then neon_cradle_spawn, mirroring the two pushes in reverse
        // order.
        BUILDER.pop(); // amnesty
        
        BUILDER.pop(); // neon_cradle_spawn
        
        // Must follow every define, since an entry added after build would not be in SPEC.
        SPEC = BUILDER.build();
    }
    
    public void loadConfig() {
    }
    
    public static boolean isAutoActivate() {
        return AUTO_ACTIVATE.get();
    }
    
    public static long getAutoActivateDay() {
        return AUTO_ACTIVATE_DAY.get();
    }
    
    public static boolean showActivationMessage() {
        return SHOW_ACTIVATION_MESSAGE.get();
    }
    
    public static boolean showSpawnMessage() {
        return SHOW_SPAWN_MESSAGE.get();
    }
    
    public static boolean allowExternalTrigger() {
        return ALLOW_EXTERNAL_TRIGGER.get();
    }
    
    public static boolean allowExternalReset() {
        return ALLOW_EXTERNAL_RESET.get();
    }
    
    public static List<String> getSpawnDimensions() {
        // The unchecked cast from the wildcard list holds because the element validator admits
        // only Strings.
        return (List<String>) SPAWN_DIMENSIONS.get();
    }
    
    public static long getSpawnCooldownDays() {
        return SPAWN_COOLDOWN_DAYS.get();
    }
    
    public static long getInitialWaitDays() {
        return INITIAL_WAIT_DAYS.get();
    }
    
    public static boolean allowAmnestyItem() {
        return ALLOW_AMNESTY_ITEM.get();
    }
    
    public static int getAmnestyRequiredOpLevel() {
        return AMNESTY_REQUIRED_OP_LEVEL.get();
    }
    
    public static int getMaxAmnestyPositions() {
        return MAX_AMNESTY_POSITIONS.get();
    }
    
    public static int getAmnestyRadius() {
        return AMNESTY_RADIUS.get();
    }
}
