/*
 * Names the mod's placed features with resource keys, and bootstrap registers a PlacedFeature
 * under each key for data generation. Each entry pairs a configured feature with an ordered
 * modifier list: a count or rarity step decides how many attempts a chunk gets, and
 * InSquarePlacement moves each attempt to a random x and z from 0 to 15 within the chunk. A shared
 * PlacementUtils modifier then picks the height, and BiomeFilter keeps only positions whose biome
 * lists the feature. Most configured features come from FeatureInit keys; the cobweb one is built
 * inline.
 */
package com.norlatix.lwwwwmod.init;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.level.levelgen.placement.SurfaceWaterDepthFilter;

/**
 * Each of the twelve keys gets exactly one registration in bootstrap, all in the mod namespace. A
 * new key needs both a unique path and a matching entry below.
 */
public class PlacedFeatureInit {
    //枯死云杉
    public static final ResourceKey<PlacedFeature> DEAD_SPRUCE_FEATURE_KEY = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("lwwwwmod", "dead_spruce_feature"));
    //蜘蛛网
    public static final ResourceKey<PlacedFeature> COBWEB_FEATURE_KEY = ResourceKey.m_135785_(
            Registries.f_256988_, new ResourceLocation("lwwwwmod", "cobweb_feature")
    );
    //蜡烛
    public static final ResourceKey<PlacedFeature> CANDLE_FEATURE_KEY = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("lwwwwmod", "candle_feature"));

    //铁链
    public static final ResourceKey<PlacedFeature> SKY_CHAIN_FEATURE_KEY = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("lwwwwmod", "sky_chain_feature"));

    //死珊瑚
    public static final ResourceKey<PlacedFeature> DEAD_CORAL_FEATURE_KEY = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("lwwwwmod", "dead_coral_feature"));

    // 极寒海洋
    //海床替换
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_FLOOR_REPLACEMENT = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_floor_replacement"));
    //海苔
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_MOSS_CLUSTER_KEY = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_moss_cluster"));
    //海泡菜
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_PICKLES_KEY = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_pickles"));
    //海带
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_KELP_KEY = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_kelp"));
    //海草
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_SEAGRASS_KEY = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_seagrass"));

    //深海灯笼
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_LANTERN_KEY = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_lantern"));

    //冰川覆盖
    public static final ResourceKey<PlacedFeature> FRIGID_SEA_GLASS_COVER = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("lwwwwmod", "frigid_sea_glass_cover"));

    /**
     * Counts are per chunk and later filters can drop attempts. CountPlacement(3) makes three
     * candidates, and each can still fail its filters, so fewer than three spruces may appear.
     * SurfaceWaterDepthFilter(0) rejects any column with water over its surface, while dead
     * coral's 20 allows up to 20 blocks of water. The inline cobweb patch uses
     * RandomPatchConfiguration(6, 4, 2): six tries, each offset up to 4 blocks horizontally and 2
     * vertically from its origin. With two origins per chunk, that gives at most 12 cobweb
     * placements per chunk.
     */
    public static void bootstrap(BootstapContext<PlacedFeature> context) {
        // This is the lookup for configured features. Each FeatureInit key resolved through it
        // below needs a configured feature registered under that key.
        HolderGetter<ConfiguredFeature<?, ?>> configuredFeatures = context.m_255420_(Registries.f_256911_);

        // 枯死云杉
        context.m_255272_(
                DEAD_SPRUCE_FEATURE_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.DEAD_SPRUCE_KEY),
                        List.of(
                                CountPlacement.m_191628_(3), // 每个区块生成数量
                                InSquarePlacement.m_191715_(), // 生成在方形区域内
                                SurfaceWaterDepthFilter.m_191950_(0), // 禁止在水中生成
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_() // 使用生物群系过滤器
                        )
                )
        );

        // 蜘蛛网
        context.m_255272_(
                COBWEB_FEATURE_KEY,
                new PlacedFeature(
                        // 直接内联构建的配置特征，不经过注册表查找
                        Holder.m_205709_(new ConfiguredFeature<>(
                                Feature.f_65763_,
                                new RandomPatchConfiguration(6, 4, 2,
                                        PlacementUtils.m_206495_(Feature.f_65741_,
                                                new SimpleBlockConfiguration(
                                                        BlockStateProvider.m_191382_(Blocks.f_50033_)
                                                )
                                        )
                                )
                        )),
                        List.of(
                                CountPlacement.m_191628_(2),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195352_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // 蜡烛
        context.m_255272_(
                CANDLE_FEATURE_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.CANDLE_KEY),
                        List.of(
                                RarityFilter.m_191900_(3), // 平均每 3 个区块生成一次
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195354_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // 铁链
        context.m_255272_(
                SKY_CHAIN_FEATURE_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.SKY_CHAIN_KEY),
                        List.of(
                                CountPlacement.m_191628_(2),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // 死珊瑚
        context.m_255272_(
                DEAD_CORAL_FEATURE_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.DEAD_CORAL_KEY),
                        List.of(
                                CountPlacement.m_191628_(4),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195353_,
                                BiomeFilter.m_191561_(),
                                SurfaceWaterDepthFilter.m_191950_(20)
                        )
                )
        );

        // 海床替换
        context.m_255272_(
                FRIGID_SEA_FLOOR_REPLACEMENT,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_FLOOR_REPLACEMENT_KEY),
                        List.of(
                                CountPlacement.m_191628_(6),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // Moss clusters get eight attempts per chunk, more than the floor replacement's six, and
        // use the same height modifier as most frigid sea entries.
        context.m_255272_(
                FRIGID_SEA_MOSS_CLUSTER_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_MOSS_CLUSTER_KEY),
                        List.of(
                                CountPlacement.m_191628_(8),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // RarityFilter(32) lets a chunk through with probability 1/32, so about 10 of 320 chunks
        // get a single pickle attempt. That makes this the sparsest entry in the file.
        context.m_255272_(
                FRIGID_SEA_PICKLES_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_PICKLES_KEY),
                        List.of(
                                RarityFilter.m_191900_(32),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // Kelp gets three attempts per chunk, the same count as dead spruce.
        context.m_255272_(
                FRIGID_SEA_KELP_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_KELP_KEY),
                        List.of(
                                CountPlacement.m_191628_(3),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // Twenty attempts per chunk is the highest count here.
        context.m_255272_(
                FRIGID_SEA_SEAGRASS_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_SEAGRASS_KEY),
                        List.of(
                                CountPlacement.m_191628_(20),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // Here 20 is a rarity, not a count: a chunk gets one attempt with chance 1/20, about 5 per
        // 100 chunks, against seagrass's twenty per chunk.
        context.m_255272_(
                FRIGID_SEA_LANTERN_KEY,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_LANTERN_KEY),
                        List.of(
                                RarityFilter.m_191900_(20),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195355_,
                                BiomeFilter.m_191561_()
                        )
                )
        );

        // This entry makes one attempt per chunk. It uses the same PlacementUtils modifier as the
        // candle entry rather than the one shared by the other frigid sea entries.
        context.m_255272_(
                FRIGID_SEA_GLASS_COVER,
                new PlacedFeature(
                        configuredFeatures.m_255043_(FeatureInit.FRIGID_SEA_GLASS_COVER_KEY),
                        List.of(
                                CountPlacement.m_191628_(1),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195354_,
                                BiomeFilter.m_191561_()
                        )
                )
        );
    }
}
