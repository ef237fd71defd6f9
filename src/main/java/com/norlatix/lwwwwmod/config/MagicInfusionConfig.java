/*
 * Defines the Forge config for magic infusion and reads it back. The settings cover per-crystal
 * success chance and attempt caps, and weighted quality tables for normal and advanced crystals.
 * They also cover the chance that chest loot comes pre-infused, how many magics it carries and
 * which qualities. A static initializer builds SPEC in nested sections and keeps one value handle
 * per setting. The public accessors read those handles through typed helpers that fall back to the
 * matching DEFAULT_ constant when reading throws. The rolls walk weight arrays cumulatively, and
 * the array index maps to ROLLABLE_QUALITIES or to a count of one to three.
 */
package com.norlatix.lwwwwmod.config;

import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicQuality;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

public final class MagicInfusionConfig {
  public static final ForgeConfigSpec SPEC;

  /**
   * The index order must match the five-element arrays built by crystalQualityWeights and
   * chestQualityWeights, because weight slot i selects ROLLABLE_QUALITIES[i]. Adding a quality
   * means extending all three together.
   */
  private static final MagicQuality[] ROLLABLE_QUALITIES = {
      MagicQuality.COMMON,
      MagicQuality.RARE,
      MagicQuality.EPIC,
      MagicQuality.LEGENDARY,
      MagicQuality.EXCLUSIVE
  };

  /**
   * Each default is used twice: in its defineInRange call and as the fallback in the reader
   * methods. The normal epic and legendary weights and the advanced common weight use a literal 0
   * in both places instead.
   */
  private static final double DEFAULT_NORMAL_SUCCESS = 0.025D;
  private static final int DEFAULT_NORMAL_MAX = 40;
  private static final int DEFAULT_NORMAL_WEIGHT_COMMON = 60;
  private static final int DEFAULT_NORMAL_WEIGHT_RARE = 40;
  private static final int DEFAULT_NORMAL_WEIGHT_EXCLUSIVE = 0;

  private static final double DEFAULT_ADVANCED_SUCCESS = 0.025D;
  private static final int DEFAULT_ADVANCED_MAX = 16;
  private static final int DEFAULT_ADVANCED_WEIGHT_RARE = 55;
  private static final int DEFAULT_ADVANCED_WEIGHT_EPIC = 35;
  private static final int DEFAULT_ADVANCED_WEIGHT_LEGENDARY = 10;
  private static final int DEFAULT_ADVANCED_WEIGHT_EXCLUSIVE = 10;

  private static final double DEFAULT_CHEST_CHANCE = 0.25D;
  private static final int DEFAULT_CHEST_COUNT_ONE = 50;
  private static final int DEFAULT_CHEST_COUNT_TWO = 30;
  private static final int DEFAULT_CHEST_COUNT_THREE = 20;
  private static final int DEFAULT_CHEST_WEIGHT_COMMON = 60;
  private static final int DEFAULT_CHEST_WEIGHT_RARE = 95;
  private static final int DEFAULT_CHEST_WEIGHT_EPIC = 35;
  private static final int DEFAULT_CHEST_WEIGHT_LEGENDARY = 10;
  private static final int DEFAULT_CHEST_WEIGHT_EXCLUSIVE = 10;
  /**
   * Must be one of the ids accepted by the defineInList call below, or the spec would start from a
   * value outside its own list.
   */
  private static final String DEFAULT_EXCLUSIVE_FALLBACK_QUALITY = "legendary";

  private static final ForgeConfigSpec.DoubleValue NORMAL_SUCCESS_PER_CRYSTAL;
  private static final ForgeConfigSpec.IntValue NORMAL_MAX_PER_ATTEMPT;
  private static final ForgeConfigSpec.IntValue NORMAL_WEIGHT_COMMON;
  private static final ForgeConfigSpec.IntValue NORMAL_WEIGHT_RARE;
  private static final ForgeConfigSpec.IntValue NORMAL_WEIGHT_EPIC;
  private static final ForgeConfigSpec.IntValue NORMAL_WEIGHT_LEGENDARY;
  private static final ForgeConfigSpec.IntValue NORMAL_WEIGHT_EXCLUSIVE;

  private static final ForgeConfigSpec.DoubleValue ADVANCED_SUCCESS_PER_CRYSTAL;
  private static final ForgeConfigSpec.IntValue ADVANCED_MAX_PER_ATTEMPT;
  private static final ForgeConfigSpec.IntValue ADVANCED_WEIGHT_COMMON;
  private static final ForgeConfigSpec.IntValue ADVANCED_WEIGHT_RARE;
  private static final ForgeConfigSpec.IntValue ADVANCED_WEIGHT_EPIC;
  private static final ForgeConfigSpec.IntValue ADVANCED_WEIGHT_LEGENDARY;
  private static final ForgeConfigSpec.IntValue ADVANCED_WEIGHT_EXCLUSIVE;

  private static final ForgeConfigSpec.BooleanValue CHEST_ENABLED;
  private static final ForgeConfigSpec.DoubleValue CHEST_CHANCE;
  private static final ForgeConfigSpec.IntValue CHEST_COUNT_ONE;
  private static final ForgeConfigSpec.IntValue CHEST_COUNT_TWO;
  private static final ForgeConfigSpec.IntValue CHEST_COUNT_THREE;
  private static final ForgeConfigSpec.IntValue CHEST_WEIGHT_COMMON;
  private static final ForgeConfigSpec.IntValue CHEST_WEIGHT_RARE;
  private static final ForgeConfigSpec.IntValue CHEST_WEIGHT_EPIC;
  private static final ForgeConfigSpec.IntValue CHEST_WEIGHT_LEGENDARY;
  private static final ForgeConfigSpec.IntValue CHEST_WEIGHT_EXCLUSIVE;
  private static final ForgeConfigSpec.ConfigValue<String> EXCLUSIVE_FALLBACK_QUALITY;

  static {
    // Every push opens a nested section and every pop closes one. The order of pops therefore
    // decides the path each key lands under, such as
    // magic_infusion.normal_crystal.quality_weights.common. A missing or extra pop would shift
    // every later key into another section.
    ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

    builder.comment("魔法灌注配置").push("magic_infusion");

    // The allowed list holds only four ids and leaves out exclusive, so the fallback can never
    // point back at the exclusive quality.
    EXCLUSIVE_FALLBACK_QUALITY = builder
        .comment("没有可用专属魔法时回退的基础魔法品质：common/rare/epic/legendary（一般/稀有/史诗/传说），默认 legendary（传说）")
        .defineInList("exclusive_fallback_quality", DEFAULT_EXCLUSIVE_FALLBACK_QUALITY, List.of("common", "rare", "epic", "legendary"));

    builder.comment("普通魔法水晶").push("normal_crystal");
    NORMAL_SUCCESS_PER_CRYSTAL = builder
        .comment("单颗水晶提供的灌注成功率（0.0~1.0）")
        .defineInRange("success_per_crystal", DEFAULT_NORMAL_SUCCESS, 0.0D, 1.0D);
    NORMAL_MAX_PER_ATTEMPT = builder
        .comment("单次灌注最多使用数量，也是灌注台水晶槽的最大堆叠数")
        .defineInRange("max_per_attempt", DEFAULT_NORMAL_MAX, 1, 4096);
    // Each weight is capped at 1,000,000, so a table of five sums to at most 5,000,000 and fits in
    // an int.
    builder.comment("品质权重，0 表示不会出现。不要全部改成 0。").push("quality_weights");
    NORMAL_WEIGHT_COMMON = builder.comment("一般").defineInRange("common", DEFAULT_NORMAL_WEIGHT_COMMON, 0, 1_000_000);
    NORMAL_WEIGHT_RARE = builder.comment("稀有").defineInRange("rare", DEFAULT_NORMAL_WEIGHT_RARE, 0, 1_000_000);
    NORMAL_WEIGHT_EPIC = builder.comment("史诗").defineInRange("epic", 0, 0, 1_000_000);
    NORMAL_WEIGHT_LEGENDARY = builder.comment("传说").defineInRange("legendary", 0, 0, 1_000_000);
    NORMAL_WEIGHT_EXCLUSIVE = builder.comment("专属").defineInRange("exclusive", DEFAULT_NORMAL_WEIGHT_EXCLUSIVE, 0, 1_000_000);
    builder.pop();
    builder.pop();

    builder.comment("高阶魔法水晶").push("advanced_crystal");
    ADVANCED_SUCCESS_PER_CRYSTAL = builder
        .comment("单颗水晶提供的灌注成功率（0.0~1.0）")
        .defineInRange("success_per_crystal", DEFAULT_ADVANCED_SUCCESS, 0.0D, 1.0D);
    ADVANCED_MAX_PER_ATTEMPT = builder
        .comment("单次灌注最多使用数量，也是灌注台水晶槽的最大堆叠数")
        .defineInRange("max_per_attempt", DEFAULT_ADVANCED_MAX, 1, 4096);
    builder.comment("品质权重，0 表示不会出现。不要全部改成 0。").push("quality_weights");
    ADVANCED_WEIGHT_COMMON = builder.comment("一般").defineInRange("common", 0, 0, 1_000_000);
    ADVANCED_WEIGHT_RARE = builder.comment("稀有").defineInRange("rare", DEFAULT_ADVANCED_WEIGHT_RARE, 0, 1_000_000);
    ADVANCED_WEIGHT_EPIC = builder.comment("史诗").defineInRange("epic", DEFAULT_ADVANCED_WEIGHT_EPIC, 0, 1_000_000);
    ADVANCED_WEIGHT_LEGENDARY = builder.comment("传说").defineInRange("legendary", DEFAULT_ADVANCED_WEIGHT_LEGENDARY, 0, 1_000_000);
    ADVANCED_WEIGHT_EXCLUSIVE = builder.comment("专属").defineInRange("exclusive", DEFAULT_ADVANCED_WEIGHT_EXCLUSIVE, 0, 1_000_000);
    builder.pop();
    builder.pop();

    builder.comment("宝箱自带灌注").push("chest");
    CHEST_ENABLED = builder.comment("宝箱装备是否可能自带灌注").define("enabled", true);
    CHEST_CHANCE = builder
        .comment("自带灌注的概率（0.0~1.0）")
        .defineInRange("chance", DEFAULT_CHEST_CHANCE, 0.0D, 1.0D);
    // This section is popped before quality_weights is pushed, so the two sit side by side under
    // chest rather than nested.
    builder.comment("自带 1/2/3 个魔法的权重，不要全部改成 0。").push("count_weights");
    CHEST_COUNT_ONE = builder.comment("自带 1 个魔法").defineInRange("1", DEFAULT_CHEST_COUNT_ONE, 0, 1_000_000);
    CHEST_COUNT_TWO = builder.comment("自带 2 个魔法").defineInRange("2", DEFAULT_CHEST_COUNT_TWO, 0, 1_000_000);
    CHEST_COUNT_THREE = builder.comment("自带 3 个魔法").defineInRange("3", DEFAULT_CHEST_COUNT_THREE, 0, 1_000_000);
    builder.pop();
    builder.comment("自带品质权重，0 表示不会出现。不要全部改成 0。").push("quality_weights");
    CHEST_WEIGHT_COMMON = builder.comment("一般").defineInRange("common", DEFAULT_CHEST_WEIGHT_COMMON, 0, 1_000_000);
    CHEST_WEIGHT_RARE = builder.comment("稀有").defineInRange("rare", DEFAULT_CHEST_WEIGHT_RARE, 0, 1_000_000);
    CHEST_WEIGHT_EPIC = builder.comment("史诗").defineInRange("epic", DEFAULT_CHEST_WEIGHT_EPIC, 0, 1_000_000);
    CHEST_WEIGHT_LEGENDARY = builder.comment("传说").defineInRange("legendary", DEFAULT_CHEST_WEIGHT_LEGENDARY, 0, 1_000_000);
    CHEST_WEIGHT_EXCLUSIVE = builder.comment("专属").defineInRange("exclusive", DEFAULT_CHEST_WEIGHT_EXCLUSIVE, 0, 1_000_000);
    builder.pop();
    builder.pop();

    builder.pop();

    // SPEC is assigned last, once every value handle has been defined on the builder.
    SPEC = builder.build();
  }

  private MagicInfusionConfig() {
  }

  /**
   * Any type other than ADVANCED, including null, reads the normal crystal setting.
   */
  public static double successPerCrystal(MagicCrystalType type) {
    if (type == MagicCrystalType.ADVANCED) {
      return doubleValue(ADVANCED_SUCCESS_PER_CRYSTAL, DEFAULT_ADVANCED_SUCCESS);
    }
    return doubleValue(NORMAL_SUCCESS_PER_CRYSTAL, DEFAULT_NORMAL_SUCCESS);
  }

  public static int maxPerAttempt(MagicCrystalType type) {
    int configured = type == MagicCrystalType.ADVANCED
        ? intValue(ADVANCED_MAX_PER_ATTEMPT, DEFAULT_ADVANCED_MAX)
        : intValue(NORMAL_MAX_PER_ATTEMPT, DEFAULT_NORMAL_MAX);
    // The spec range already keeps stored values at 1 or more; Math.max keeps the same floor on
    // the fallback path.
    return Math.max(1, configured);
  }

  /**
   * The chance grows linearly with count and is capped at 1.0. At the default 0.025 per crystal,
   * 16 crystals give 0.4, and 50 would give 1.25, clamped to 1.0. A zero per-crystal rate or a
   * count of zero or less returns 0.
   */
  public static double successChance(MagicCrystalType type, int count) {
    double perCrystal = successPerCrystal(type);
    if (perCrystal <= 0.0D || count <= 0) {
      return 0.0D;
    }
    return Math.min(1.0D, count * perCrystal);
  }

  public static int successPermille(MagicCrystalType type, int count) {
    // Converts to thousandths, rounded to the nearest whole number: 16 crystals at 0.025 give 0.4,
    // reported as 400.
    return (int) Math.round(successChance(type, count) * 1000.0D);
  }

  public static MagicQuality rollCrystalQuality(MagicCrystalType type, RandomSource random) {
    return rollQuality(crystalQualityWeights(type), random);
  }

  public static MagicQuality exclusiveFallbackQuality() {
    String id = stringValue(EXCLUSIVE_FALLBACK_QUALITY, DEFAULT_EXCLUSIVE_FALLBACK_QUALITY);
    // Lower-casing with Locale.ROOT lets a hand-edited value such as "Legendary" resolve the same
    // way under any default locale.
    MagicQuality quality = MagicQuality.byId(id.toLowerCase(Locale.ROOT));
    // A null lookup or EXCLUSIVE becomes LEGENDARY, so this method never returns EXCLUSIVE.
    if (quality == null || quality == MagicQuality.EXCLUSIVE) {
      return MagicQuality.LEGENDARY;
    }
    return quality;
  }

  public static boolean isChestInfusionEnabled() {
    return booleanValue(CHEST_ENABLED, true);
  }

  public static double chestInfusionChance() {
    // The spec already limits the value to 0..1; the extra clamp also covers the fallback path.
    return clamp01(doubleValue(CHEST_CHANCE, DEFAULT_CHEST_CHANCE));
  }

  /**
   * Returns 1, 2 or 3, picked by the three count weights.
   */
  public static int rollChestCount(RandomSource random) {
    int[] weights = chestCountWeights();
    int total = sum(weights);
    // With all count weights at zero, the method returns a single magic and the random call is
    // never made with a zero total.
    if (total <= 0) {
      return 1;
    }

    int roll = random.m_188503_(total);
    // With the defaults 50, 30 and 20 (total 100), a roll of 65 fails 65 < 50 and drops to 15,
    // then 15 < 30 returns 2. For a roll of 0 or more, a zero weight never matches and subtracts
    // nothing.
    for (int i = 0; i < weights.length; i++) {
      if (roll < weights[i]) {
        return i + 1;
      }
      roll -= weights[i];
    }
    // Reached only when the roll is not less than the total of the weights.
    return 1;
  }

  public static MagicQuality rollChestQuality(RandomSource random) {
    return rollQuality(chestQualityWeights(), random);
  }

  /**
   * Returns weights in ROLLABLE_QUALITIES order. Any non-ADVANCED type gets the normal table.
   */
  private static int[] crystalQualityWeights(MagicCrystalType type) {
    if (type == MagicCrystalType.ADVANCED) {
      return new int[]{
          intValue(ADVANCED_WEIGHT_COMMON, 0),
          intValue(ADVANCED_WEIGHT_RARE, DEFAULT_ADVANCED_WEIGHT_RARE),
          intValue(ADVANCED_WEIGHT_EPIC, DEFAULT_ADVANCED_WEIGHT_EPIC),
          intValue(ADVANCED_WEIGHT_LEGENDARY, DEFAULT_ADVANCED_WEIGHT_LEGENDARY),
          intValue(ADVANCED_WEIGHT_EXCLUSIVE, DEFAULT_ADVANCED_WEIGHT_EXCLUSIVE)
      };
    }

    return new int[]{
        intValue(NORMAL_WEIGHT_COMMON, DEFAULT_NORMAL_WEIGHT_COMMON),
        intValue(NORMAL_WEIGHT_RARE, DEFAULT_NORMAL_WEIGHT_RARE),
        intValue(NORMAL_WEIGHT_EPIC, 0),
        intValue(NORMAL_WEIGHT_LEGENDARY, 0),
        intValue(NORMAL_WEIGHT_EXCLUSIVE, DEFAULT_NORMAL_WEIGHT_EXCLUSIVE)
    };
  }

  private static int[] chestCountWeights() {
    return new int[]{
        intValue(CHEST_COUNT_ONE, DEFAULT_CHEST_COUNT_ONE),
        intValue(CHEST_COUNT_TWO, DEFAULT_CHEST_COUNT_TWO),
        intValue(CHEST_COUNT_THREE, DEFAULT_CHEST_COUNT_THREE)
    };
  }

  private static int[] chestQualityWeights() {
    return new int[]{
        intValue(CHEST_WEIGHT_COMMON, DEFAULT_CHEST_WEIGHT_COMMON),
        intValue(CHEST_WEIGHT_RARE, DEFAULT_CHEST_WEIGHT_RARE),
        intValue(CHEST_WEIGHT_EPIC, DEFAULT_CHEST_WEIGHT_EPIC),
        intValue(CHEST_WEIGHT_LEGENDARY, DEFAULT_CHEST_WEIGHT_LEGENDARY),
        intValue(CHEST_WEIGHT_EXCLUSIVE, DEFAULT_CHEST_WEIGHT_EXCLUSIVE)
    };
  }

  /**
   * With the normal defaults 60, 40, 0, 0, 0 (total 100), a roll of 75 skips COMMON (75 ≥ 60) and
   * drops to 15, and 15 < 40 picks RARE. The zero-weight qualities can never be chosen.
   */
  private static MagicQuality rollQuality(int[] weights, RandomSource random) {
    int total = sum(weights);
    // An all-zero table, which the config comments warn against, yields COMMON without rolling.
    if (total <= 0) {
      return MagicQuality.COMMON;
    }

    int roll = random.m_188503_(total);
    for (int i = 0; i < weights.length; i++) {
      int weight = weights[i];
      // Skipping weights of zero or less keeps them from consuming any part of the roll.
      if (weight <= 0) {
        continue;
      }
      if (roll < weight) {
        return ROLLABLE_QUALITIES[i];
      }
      roll -= weight;
    }
    // Reached only when the roll is not less than the summed weights; COMMON is the default.
    return MagicQuality.COMMON;
  }

  private static int sum(int[] values) {
    int total = 0;
    for (int value : values) {
      total += value;
    }
    return total;
  }

  private static double clamp01(double value) {
    return Math.max(0.0D, Math.min(1.0D, value));
  }

  /**
   * get() is wrapped so that IllegalStateException or NullPointerException, which Forge raises for
   * example when a value is read before its config is loaded, returns the fallback instead of
   * failing the caller.
   */
  private static double doubleValue(ForgeConfigSpec.DoubleValue value, double fallback) {
    try {
      return value.get();
    } catch (IllegalStateException | NullPointerException exception) {
      return fallback;
    }
  }

  /**
   * Same fallback pattern as doubleValue, applied to integer settings.
   */
  private static int intValue(ForgeConfigSpec.IntValue value, int fallback) {
    try {
      return value.get();
    } catch (IllegalStateException | NullPointerException exception) {
      return fallback;
    }
  }

  /**
   * Same fallback pattern, for the fallback-quality string read by exclusiveFallbackQuality.
   */
  private static String stringValue(ForgeConfigSpec.ConfigValue<String> value, String fallback) {
    try {
      return value.get();
    } catch (IllegalStateException | NullPointerException exception) {
      return fallback;
    }
  }

  /**
   * Same fallback pattern, for the chest enabled flag. Its fallback of true matches the define
   * default.
   */
  private static boolean booleanValue(ForgeConfigSpec.BooleanValue value, boolean fallback) {
    try {
      return value.get();
    } catch (IllegalStateException | NullPointerException exception) {
      return fallback;
    }
  }
}
