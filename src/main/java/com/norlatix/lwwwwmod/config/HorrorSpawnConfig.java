/*
 * Declares the horror-mob spawn settings as a Forge config spec and exposes static getters and a
 * weighted picker. The static block runs the private constructor against one builder, which
 * assigns each static value field as it defines the entry, and then builds SPEC. Every getter
 * reads a ConfigValue, so it only returns data once that spec has been registered and loaded.
 * loadConfig only prints warnings about settings that stop spawning, and
 * getRandomHorrorTypeByWeight turns the two enable switches and two weights into one HorrorType or
 * null.
 */
package com.norlatix.lwwwwmod.config;

import com.norlatix.lwwwwmod.spawn.HorrorType;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 恐怖生物生成配置
 */
public class HorrorSpawnConfig {

    public static final HorrorSpawnConfig INSTANCE;
    public static final ForgeConfigSpec SPEC;

    static {
        // INSTANCE has to be created before build(), because the constructor is what defines every
        // entry on this builder; building first would give an empty spec.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        INSTANCE = new HorrorSpawnConfig(builder);
        SPEC = builder.build();
    }

    // 生成相关
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> SPAWN_DIMENSIONS;
    /**
     * These static fields have no initializers, so the values the constructor assigned during the
     * static block are kept; an initializer here would run after that block and overwrite them.
     */
    public static ForgeConfigSpec.LongValue SPAWN_COOLDOWN_DAYS;
    public static ForgeConfigSpec.LongValue INITIAL_WAIT_DAYS;
    public static ForgeConfigSpec.DoubleValue SPAWN_CHANCE;

    // 距离配置
    public static ForgeConfigSpec.DoubleValue MIN_DISTANCE_FROM_ORIGIN;
    public static ForgeConfigSpec.DoubleValue MIN_DISTANCE_FROM_PLAYER;
    public static ForgeConfigSpec.DoubleValue MAX_DISTANCE_FROM_PLAYER;

    // 开关配置
    public static ForgeConfigSpec.BooleanValue ENABLE_WAYFARER;
    public static ForgeConfigSpec.BooleanValue ENABLE_TWIST_AROUND;

    // 权重配置 - 只需要两个权重
    public static ForgeConfigSpec.IntValue WAYFARER_WEIGHT;
    public static ForgeConfigSpec.IntValue TWIST_AROUND_WEIGHT;

    private HorrorSpawnConfig(ForgeConfigSpec.Builder builder) {
        // Each push is matched by a pop, so keys nest by path, for example
        // horror_spawn.timing.spawn_cooldown_days, and the last pop in the constructor closes
        // horror_spawn.
        builder.comment("恐怖生物生成配置").push("horror_spawn");

        // 生成维度
        builder.comment("生成维度配置").push("dimensions");
        // The validator accepts any String, so a misspelled dimension id still passes validation
        // and is returned as written.
        SPAWN_DIMENSIONS = builder.comment("允许生成的维度列表，格式: ['维度id', '维度id', ...]")
                .defineList("spawn_dimensions",
                        Arrays.asList("lwwwwmod:41_universe"),
                        obj -> obj instanceof String);
        builder.pop();

        // 时间和冷却
        builder.comment("时间和冷却配置").push("timing");
        SPAWN_COOLDOWN_DAYS = builder.comment("生成冷却天数")
                .defineInRange("spawn_cooldown_days", 5L, 1L, 100L);
        INITIAL_WAIT_DAYS = builder.comment("世界创建后达到多少天可以首次生成")
                .defineInRange("initial_wait_days", 5L, 0L, 100L);
        SPAWN_CHANCE = builder.comment("每次满足条件时生成恐怖生物的概率（0.0-1.0）")
                .defineInRange("spawn_chance", 0.3, 0.0, 1.0);
        builder.pop();

        // 距离配置
        builder.comment("生成距离配置").push("distance");
        MIN_DISTANCE_FROM_ORIGIN = builder.comment("距离维度原点最小距离（格）")
                .defineInRange("min_distance_from_origin", 200.0, 0.0, 10000.0);
        MIN_DISTANCE_FROM_PLAYER = builder.comment("距离玩家最小距离（格）")
                .defineInRange("min_distance_from_player", 20.0, 5.0, 100.0);
        // The min and max player-distance ranges overlap (5–100 and 10–200), so the spec alone
        // does not keep the minimum below the maximum.
        MAX_DISTANCE_FROM_PLAYER = builder.comment("距离玩家最大距离（格）")
                .defineInRange("max_distance_from_player", 30.0, 10.0, 200.0);
        builder.pop();

        // 开关配置
        builder.comment("恐怖生物开关配置").push("horror_types");
        ENABLE_WAYFARER = builder.comment("是否允许生成陌路旅人")
                .define("enable_wayfarer", true);
        ENABLE_TWIST_AROUND = builder.comment("是否允许生成“扭来扭去”")
                .define("enable_twist_around", true);
        builder.pop();

        // 权重配置
        builder.comment("恐怖生物权重配置（值越大，生成概率越高）").push("weights");
        // Both weights are limited to 0–100, so their sum in the picker is at most 200.
        WAYFARER_WEIGHT = builder.comment("陌路旅人的生成权重")
                .defineInRange("wayfarer_weight", 1, 0, 100);
        TWIST_AROUND_WEIGHT = builder.comment("“扭来扭去”的生成权重")
                .defineInRange("twist_around_weight", 1, 0, 100);
        builder.pop();

        builder.pop();
    }

    // ========== 静态方法 ==========
    public static List<String> getSpawnDimensions() {
        // The unchecked cast depends on the list validator, which lets only String elements into
        // the list.
        return (List<String>) SPAWN_DIMENSIONS.get();
    }

    public static long getSpawnCooldownDays() {
        return SPAWN_COOLDOWN_DAYS.get();
    }

    public static long getInitialWaitDays() {
        return INITIAL_WAIT_DAYS.get();
    }

    public static double getSpawnChance() {
        return SPAWN_CHANCE.get();
    }

    public static double getMinDistanceFromOrigin() {
        return MIN_DISTANCE_FROM_ORIGIN.get();
    }

    public static double getMinDistanceFromPlayer() {
        return MIN_DISTANCE_FROM_PLAYER.get();
    }

    public static double getMaxDistanceFromPlayer() {
        return MAX_DISTANCE_FROM_PLAYER.get();
    }

    public static boolean isWayfarerEnabled() {
        return ENABLE_WAYFARER.get();
    }

    public static boolean isTwistAroundEnabled() {
        return ENABLE_TWIST_AROUND.get();
    }

    public static int getWayfarerWeight() {
        return WAYFARER_WEIGHT.get();
    }

    public static int getTwistAroundWeight() {
        return TWIST_AROUND_WEIGHT.get();
    }

    /**
     * 检查配置是否有效
     */
    public void loadConfig() {
        // 防呆处理：检查至少启用了一个恐怖生物
        if (!isWayfarerEnabled() && !isTwistAroundEnabled()) {
            // These checks only print to standard output; they change no setting and do not stop
            // loading.
            System.out.println("[HorrorSpawn] 所有恐怖生物都被禁用了！");
        }

        // 防呆处理：检查权重是否有效
        if (isWayfarerEnabled() && getWayfarerWeight() <= 0) {
            System.out.println("[HorrorSpawn] 陌路旅人已启用但权重为0，将无法生成");
        }
        if (isTwistAroundEnabled() && getTwistAroundWeight() <= 0) {
            System.out.println("[HorrorSpawn] “扭来扭去”已启用但权重为0，将无法生成");
        }
    }

    /**
     * 根据权重随机选择一个恐怖生物
     * @return 选中的恐怖生物类型，如果所有都被禁用则返回null
     */
    public static HorrorType getRandomHorrorTypeByWeight() {
        int wayfarerWeight = getWayfarerWeight();
        int twistWeight = getTwistAroundWeight();

        // 检查是否都禁用
        if (!isWayfarerEnabled() && !isTwistAroundEnabled()) {
            return null;
        }

        // 只启用一个时直接返回
        if (isWayfarerEnabled() && !isTwistAroundEnabled()) {
            return HorrorType.WAYFARER;
        }
        if (!isWayfarerEnabled() && isTwistAroundEnabled()) {
            return HorrorType.TWIST_AROUND;
        }

        // 两个都启用，按权重随机
        int totalWeight = wayfarerWeight + twistWeight;
        // Both weights at 0 give a total of 0 and return null; this also guards nextInt, which
        // needs a positive bound.
        if (totalWeight <= 0) {
            return null;
        }

        // A new Random is created on each call.
        Random random = new Random();
        // roll is uniform in 0..totalWeight-1. For example, wayfarer 1 and twist 3 give a total of
        // 4: roll 0 picks WAYFARER and rolls 1–3 pick TWIST_AROUND, a 1 in 4 chance against 3 in
        // 4.
        int roll = random.nextInt(totalWeight);
        if (roll < wayfarerWeight) {
            return HorrorType.WAYFARER;
        } else {
            return HorrorType.TWIST_AROUND;
        }
    }
}
