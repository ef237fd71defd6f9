/*
 * Bootstraps the mod on Forge. Static fields get the mod event bus, a logger and a deferred
 * register of world-generation features, and the constructor attaches these registers to that bus,
 * puts gameplay handlers on the Forge bus, and hooks the setup and data-generation listeners.
 * Common setup, queued onto the main thread, registers dimensions, networking, spells, commands
 * and a per-level tick hook. Client setup binds entity, block entity and menu types to their
 * renderers and screens. Nested subscriber classes add the client HUD overlays, particle
 * factories, extra models and key mappings, and route config events. Registry objects are resolved
 * with get() only in setup or later events, after the constructor has attached their registers.
 */
package com.norlatix.lwwwwmod;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;
import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.norlatix.lwwwwmod.client.NeonDataDisplayToggle;
import com.norlatix.lwwwwmod.client.model.blockcomposed.BlockComposedModel;
import com.norlatix.lwwwwmod.client.particle.BloodParticle;
import com.norlatix.lwwwwmod.client.particle.BrillianceParticle;
import com.norlatix.lwwwwmod.client.particle.ButterflyParticle;
import com.norlatix.lwwwwmod.client.particle.ChangeParticle;
import com.norlatix.lwwwwmod.client.particle.DigitalWaveParticle;
import com.norlatix.lwwwwmod.client.particle.ElectrodeSnowflakeParticle;
import com.norlatix.lwwwwmod.client.particle.ExampleParticle;
import com.norlatix.lwwwwmod.client.particle.GhostParticle;
import com.norlatix.lwwwwmod.client.particle.GlassFragmentParticle;
import com.norlatix.lwwwwmod.client.particle.LightParticle;
import com.norlatix.lwwwwmod.client.particle.LightSpotParticle;
import com.norlatix.lwwwwmod.client.particle.LightningExplosionParticle;
import com.norlatix.lwwwwmod.client.particle.MagicExplosionParticle;
import com.norlatix.lwwwwmod.client.particle.MagicParticle;
import com.norlatix.lwwwwmod.client.particle.NeonVirusParticle;
import com.norlatix.lwwwwmod.client.particle.PurpleElectricCurrentParticle;
import com.norlatix.lwwwwmod.client.particle.PurpleFieldParticle;
import com.norlatix.lwwwwmod.client.particle.RuneParticle;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticle;
import com.norlatix.lwwwwmod.client.particle.StarlightExplosionParticle;
import com.norlatix.lwwwwmod.client.particle.SteamExplosionParticle;
import com.norlatix.lwwwwmod.client.particle.SteamParticle;
import com.norlatix.lwwwwmod.client.particle.SteamXParticle;
import com.norlatix.lwwwwmod.client.particle.TextParticle;
import com.norlatix.lwwwwmod.client.particle.ThunderShockwaveParticle;
import com.norlatix.lwwwwmod.client.particle.VirusExplosionParticle;
import com.norlatix.lwwwwmod.client.particle.WaterVaporParticle;
import com.norlatix.lwwwwmod.client.renderer.BlockingEntityRenderer;
import com.norlatix.lwwwwmod.client.renderer.BloodMoonWormPartRenderer;
import com.norlatix.lwwwwmod.client.renderer.BloodMoonWormRenderer;
import com.norlatix.lwwwwmod.client.renderer.CannonRenderer;
import com.norlatix.lwwwwmod.client.renderer.CustomEntityCloneRenderer;
import com.norlatix.lwwwwmod.client.renderer.CustomEntityRenderer;
import com.norlatix.lwwwwmod.client.renderer.CustomEntitySecondFormCloneRenderer;
import com.norlatix.lwwwwmod.client.renderer.CustomEntitySecondFormRenderer;
import com.norlatix.lwwwwmod.client.renderer.DistortedMemoryFragmentRenderer;
import com.norlatix.lwwwwmod.client.renderer.DistortedMemorySpineRenderer;
import com.norlatix.lwwwwmod.client.renderer.DreamEaterRenderer;
import com.norlatix.lwwwwmod.client.renderer.FireRenderer;
import com.norlatix.lwwwwmod.client.renderer.FlyFruitRenderer;
import com.norlatix.lwwwwmod.client.renderer.GhostRenderer;
import com.norlatix.lwwwwmod.client.renderer.GrassRenderer;
import com.norlatix.lwwwwmod.client.renderer.HunterKamishiroOrigaRenderer;
import com.norlatix.lwwwwmod.client.renderer.HunterKamiyoOrimiRenderer;
import com.norlatix.lwwwwmod.client.renderer.HunterOrigaDerivantRenderer;
import com.norlatix.lwwwwmod.client.renderer.MemoryButterflyRenderer;
import com.norlatix.lwwwwmod.client.renderer.MemoryCardRenderer;
import com.norlatix.lwwwwmod.client.renderer.MurderGodRenderer;
import com.norlatix.lwwwwmod.client.renderer.MurderUavRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonBugRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonCheckRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonCradleRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonFireIceRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonGeneAssemblyRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonGhostRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonHeadRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonHelpRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedBabyZombieRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedCreeperRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedSkeletonRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedSlimeLargeRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedSlimeMediumRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedSlimeSmallRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonInfectedZombieRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonJudgmentTowerRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonLanternRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonLetterRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonLightRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonLoveHateRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonMemoryAggregationRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonMnemesisMachineryRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonPainterRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonPuppetRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonRevengeRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonSerpentRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonSlipRenderer;
import com.norlatix.lwwwwmod.client.renderer.NeonStopRenderer;
import com.norlatix.lwwwwmod.client.renderer.QueenPhase2Renderer;
import com.norlatix.lwwwwmod.client.renderer.QueenRenderer;
import com.norlatix.lwwwwmod.client.renderer.QueenShadowRenderer;
import com.norlatix.lwwwwmod.client.renderer.ShadowRenderer;
import com.norlatix.lwwwwmod.client.renderer.SlimeRenderer;
import com.norlatix.lwwwwmod.client.renderer.SporeRenderer;
import com.norlatix.lwwwwmod.client.renderer.SymbiontRenderer;
import com.norlatix.lwwwwmod.client.renderer.ThunderRexRenderer;
import com.norlatix.lwwwwmod.client.renderer.TreasureHuntSuitcaseRenderer;
import com.norlatix.lwwwwmod.client.renderer.TreeRenderer;
import com.norlatix.lwwwwmod.client.renderer.TwistAroundHandRenderer;
import com.norlatix.lwwwwmod.client.renderer.TwistAroundRenderer;
import com.norlatix.lwwwwmod.client.renderer.WayfarerRenderer;
import com.norlatix.lwwwwmod.client.renderer.WindTurtleRenderer;
import com.norlatix.lwwwwmod.client.renderer.WindWarmCurrentRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.ClothRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.EscapedMemoryBlockRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.FantasyAltarRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.GlowingMemoryBlockRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.MagicInfusionTableRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.NeonDeceptionBlockEntityRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.NeonGridSteelRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.NeonVendingMachineRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.SoulAltarRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.SpearBlockRenderer;
import com.norlatix.lwwwwmod.client.renderer.blockcomposed.BlockComposedEntityRenderer;
import com.norlatix.lwwwwmod.client.renderer.blockcomposed.BlockComposedMultiEntityRenderer;
import com.norlatix.lwwwwmod.client.renderer.blockcomposed.BlockProjectileRenderer;
import com.norlatix.lwwwwmod.client.renderer.hud.CryingPortalOverlay;
import com.norlatix.lwwwwmod.client.renderer.hud.NeonDataDisplayOverlay;
import com.norlatix.lwwwwmod.client.renderer.hud.NeonPenaltyOverlay;
import com.norlatix.lwwwwmod.client.renderer.projectile.BloodBubbleRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.CannonBallRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.CountercurrentFlameRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.DarkProjectileRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.ElementalMissileRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.LightEnergyRayRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.NightmareEdgeFlyingFragmentRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.PoisonousMissileRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.RadiantMissileRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.ResinRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.SpearFlyRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.TwistHandRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.VirusParticleRenderer;
import com.norlatix.lwwwwmod.client.renderer.projectile.WindSpiritArrowRenderer;
import com.norlatix.lwwwwmod.client.screen.MagicInfusionTableScreen;
import com.norlatix.lwwwwmod.client.screen.OrigaTradeScreen;
import com.norlatix.lwwwwmod.client.screen.OrimiTradeScreen;
import com.norlatix.lwwwwmod.commands.LwwwwCommand;
import com.norlatix.lwwwwmod.config.ConfigManager;
import com.norlatix.lwwwwmod.data.ModDataGenerators;
import com.norlatix.lwwwwmod.data.ModLootTableProvider;
import com.norlatix.lwwwwmod.data.ModRecipeProvider;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.effect.CelebrateJoyouslyEffect;
import com.norlatix.lwwwwmod.effect.MemoryInfluxEffectRenderer;
import com.norlatix.lwwwwmod.effect.VoidWhisperEffect;
import com.norlatix.lwwwwmod.effect.VoidWhisperOverlay;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;
import com.norlatix.lwwwwmod.entity.block.BlockProjectileEntity;
import com.norlatix.lwwwwmod.events.HatredTransferHandler;
import com.norlatix.lwwwwmod.events.NeonAffinityDeathInterceptor;
import com.norlatix.lwwwwmod.events.NeonAffinityHandler;
import com.norlatix.lwwwwmod.events.NeonCradleSpawnHandler;
import com.norlatix.lwwwwmod.events.PortalActivationHandler;
import com.norlatix.lwwwwmod.events.laser.LaserEventHandler;
import com.norlatix.lwwwwmod.init.BlockEntityInit;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.CreativeTabInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.EnchantmentInit;
import com.norlatix.lwwwwmod.init.FluidInit;
import com.norlatix.lwwwwmod.init.FluidInteractionInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.LootModifierInit;
import com.norlatix.lwwwwmod.init.MenuInit;
import com.norlatix.lwwwwmod.init.ModStructures;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.item.ChimericContractItem;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;
import com.norlatix.lwwwwmod.menu.OrigaTradeMenu;
import com.norlatix.lwwwwmod.menu.OrimiTradeMenu;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.spawn.DimensionMobSpawnHandler;
import com.norlatix.lwwwwmod.vending.VendingTradeDataReloadListener;
import com.norlatix.lwwwwmod.world.feature.barrenmountainbiome.CandleFeature;
import com.norlatix.lwwwwmod.world.feature.barrenmountainbiome.DeadCoralFeature;
import com.norlatix.lwwwwmod.world.feature.barrenmountainbiome.DeadSpruceFeature;
import com.norlatix.lwwwwmod.world.feature.barrenmountainbiome.SkyChainFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaFloorReplacementFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaGlassCoverFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaKelpFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaLanternFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaMossClusterFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaPicklesFeature;
import com.norlatix.lwwwwmod.world.feature.frigidseabiome.FrigidSeaSeagrassFeature;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mod主类 - 事件注册中心
 *
 * 负责mod生命周期管理和所有注册表的统一入口。
 * 所有游戏内容（实体、粒子、物品、方块等）均在此处注册。
 */
@Mod("lwwwwmod")
public class LwwwwMod {

    public static final String MODID = "lwwwwmod";
    /**
     * Read once when the class initialises, which happens while Forge constructs this mod, so it
     * is this mod's own bus. The constructor attaches deferred registers and lifecycle listeners
     * here, while gameplay handlers go on MinecraftForge.EVENT_BUS instead.
     */
    public static final IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
    /**
     * The no-argument getLogger names the logger after the calling class, so log lines from the
     * mod appear under this class name.
     */
    public static final Logger LOGGER = LogManager.getLogger();

    // ===== 世界生成 =====
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, MODID);
    /**
     * These entries only hold suppliers at this point. Each Feature is built when FEATURES,
     * attached to the bus in the constructor, handles its registry event, and get() on these
     * objects before that throws. Each name string becomes a registry path under the mod id; for
     * example, "dead_spruce" becomes lwwwwmod:dead_spruce.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DEAD_SPRUCE_FEATURE = FEATURES.register("dead_spruce", DeadSpruceFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> CANDLE_FEATURE = FEATURES.register("candle", CandleFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SKY_CHAIN_FEATURE = FEATURES.register("sky_chain", SkyChainFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DEAD_CORAL_FEATURE = FEATURES.register("dead_coral", DeadCoralFeature::new);
    /**
     * The frigid sea entries, like the barren mountain ones above, use NoneFeatureConfiguration.
     * Their configured-feature data therefore carries no parameters, and anything they vary has to
     * come from inside the feature classes.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_FLOOR_REPLACEMENT_FEATURE = FEATURES.register("frigid_sea_floor_replacement", FrigidSeaFloorReplacementFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_MOSS_CLUSTER_FEATURE = FEATURES.register("frigid_sea_moss_cluster", FrigidSeaMossClusterFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_PICKLES_FEATURE = FEATURES.register("frigid_sea_pickles", FrigidSeaPicklesFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_KELP_FEATURE = FEATURES.register("frigid_sea_kelp", FrigidSeaKelpFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_SEAGRASS_FEATURE = FEATURES.register("frigid_sea_seagrass", FrigidSeaSeagrassFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_LANTERN_FEATURE = FEATURES.register("frigid_sea_lantern", FrigidSeaLanternFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FRIGID_SEA_GLASS_COVER_FEATURE = FEATURES.register("frigid_sea_glass_cover", FrigidSeaGlassCoverFeature::new);
    /**
     * Runs once when Forge loads the mod. The deferred registers have to be attached here because
     * registry events fire after mod construction, and a register attached later would miss them.
     * Forge-bus handlers are registered here too, so they are active before any world loads.
     */
    public LwwwwMod() {
        // Called before anything else in the constructor. The entity types it exposes are read
        // back with get() only inside clientSetup's queued work.
        EntityRegister.register();

        // 注册全局配置
        ConfigManager.registerConfigs();

        // Particle and sound types go onto the mod bus here. ParticleInit entries are read back in
        // registerParticleFactories and in commonSetup, and both run only after registration has
        // finished.
        ParticleInit.PARTICLE_TYPES.register(bus);
        SoundInit.SOUND_EVENTS.register(bus);

        // 注册事件处理器实例
        MinecraftForge.EVENT_BUS.register(this);
        // The register(this) call just above is what lets onServerStarted receive
        // ServerStartedEvent. Each handler here is registered as a fresh instance, which wires
        // that object's non-static @SubscribeEvent methods, and any state a handler keeps lives in
        // that single instance.
        MinecraftForge.EVENT_BUS.register(new PortalActivationHandler());
        MinecraftForge.EVENT_BUS.register(new HatredTransferHandler());
        MinecraftForge.EVENT_BUS.register(new NeonCradleSpawnHandler());
        MinecraftForge.EVENT_BUS.register(new DimensionMobSpawnHandler());
        MinecraftForge.EVENT_BUS.register(new NeonAffinityDeathInterceptor());
        MinecraftForge.EVENT_BUS.register(new LaserEventHandler());
        // addListener takes the event type from the method parameter, so onAddReloadListeners
        // receives AddReloadListenerEvent whenever server data is loaded or reloaded.
        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListeners);

        // 注册属性系统
        NeonAffinityAttribute.ATTRIBUTES.register(bus);
        // Both attribute registers sit on the mod bus, while the NeonAffinityHandler instance
        // registered next listens on the Forge bus for gameplay events.
        SecretCacheAttribute.ATTRIBUTES.register(bus);
        MinecraftForge.EVENT_BUS.register(new NeonAffinityHandler());

        // 注册结构类型
        ModStructures.STRUCTURE_TYPES.register(bus);

        // 注册简单效果事件处理器
        MinecraftForge.EVENT_BUS.register(CelebrateJoyouslyEffect.class);
        // Passing a Class rather than an instance wires only that class's static @SubscribeEvent
        // methods. These two effect classes must keep their handlers static to receive events.
        MinecraftForge.EVENT_BUS.register(VoidWhisperEffect.class);

        // 注册世界生成
        FEATURES.register(bus);

        // 注册DeferredRegister
        ItemInit.ITEMS.register(bus);
        // MenuInit's menu types registered here are read back in clientSetup, where each one is
        // bound to its screen factory.
        MenuInit.MENUS.register(bus);

        // Forge fires registry events in its own order of registry types, not in the order these
        // register calls are made. Reordering these lines therefore does not change when blocks,
        // block entities, tabs, effects, enchantments or loot modifier serializers are created.
        BlockInit.BLOCKS.register(bus);
        BlockEntityInit.BLOCK_ENTITIES.register(bus);
        CreativeTabInit.TABS.register(bus);
        EffectInit.EFFECTS.register(bus);
        EnchantmentInit.ENCHANTMENTS.register(bus);
        LootModifierInit.LOOT_MODIFIER_SERIALIZERS.register(bus);

        // 注册流体
        FluidInit.FLUIDS.register(bus);
        FluidInit.FLUID_TYPES.register(bus);

        // 注册流体与方块交互
        FluidInteractionInit.register();

        // FMLClientSetupEvent fires only on the physical client, so clientSetup's references to
        // renderer and screen classes are never run on a dedicated server. commonSetup runs on
        // both sides.
        bus.addListener(this::commonSetup);
        bus.addListener(this::clientSetup);

        // 数据生成入口
        bus.addListener(this::onGatherData);
    }

    /**
     * 数据生成入口 - 收集生成请求
     * 在dataGen运行配置下被调用，生成资产和数据文件
     */
    private void onGatherData(GatherDataEvent event) {
        // Called only when the game runs in data-generation mode. The generator collects providers
        // here and writes their output when the run executes them.
        DataGenerator generator = event.getGenerator();
        var packOutput = generator.getPackOutput();
        // The lookup provider is a future of registry contents. Only ModDataGenerators receives
        // it; the loot table and recipe providers are built from the pack output alone.
        var lookupProvider = event.getLookupProvider();
        event.getExistingFileHelper();

        // 只在服务端数据包生成时执行
        if (event.includeServer()) {
            // 数据生成器
            generator.addProvider(true, new ModDataGenerators(packOutput, lookupProvider));
            // 战利品表提供器
            generator.addProvider(true, new ModLootTableProvider(packOutput));
            // 配方提供器
            generator.addProvider(true, new ModRecipeProvider(packOutput));
        }
    }

    /**
     * enqueueWork defers the lambda until after the parallel setup dispatch and runs it on the
     * main thread. The static registrations inside it therefore run one at a time, in the listed
     * order.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // 注册自定义维度
            ModDimensions.register();

            // Networking registration happens inside the queued work, after the dimension
            // registration that precedes it.
            NetworkHandler.register();
            // 注册法术系统
            MagicRegistry.init();
            // The command and level-tick listeners are attached to the Forge bus only when this
            // queued work runs. RegisterCommandsEvent fires later, when a server starts, so it is
            // still caught.
            MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
            // From this point onLevelTick receives every LevelTickEvent on this side. Its own
            // checks decide whether anything happens.
            MinecraftForge.EVENT_BUS.addListener(this::onLevelTick);
            // 注册多方块DataSerializer
            EntityDataSerializers.m_135050_(BlockComposedMultiEntity.BLOCK_PART_SERIALIZER);
            // 注册多方块弹射物DataSerializer
            EntityDataSerializers.m_135050_(BlockProjectileEntity.MULTI_BLOCK_PART_SERIALIZER);
            // 获取文本粒子的DelegateHolder
            ForgeRegistries.PARTICLE_TYPES.getDelegateOrThrow(ParticleInit.TEXT_PARTICLE.get());
        });
    }

    /**
     * Fires on each server data load or reload, and each call adds a new
     * VendingTradeDataReloadListener to the list for that load.
     */
    private void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new VendingTradeDataReloadListener());
    }

    /**
     * Receives the dispatcher built for the server being started. LwwwwCommand adds its command
     * tree to it on every such event, so commands are present in each new world or server session.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        LwwwwCommand.register(event.getDispatcher());
    }

    /**
     * LevelTickEvent fires twice per tick for each loaded level, once per phase. The END check
     * keeps the call below to once per level per tick, after that level has finished its own tick
     * work.
     */
    private void onLevelTick(TickEvent.LevelTickEvent event) {
        // The f_46443_ test skips any level where that flag is true, so only levels with it false
        // reach NeonGridSteelBlock.
        if (event.phase == TickEvent.Phase.END && !event.level.f_46443_) {
            // Receives the level that just ticked, so with several dimensions loaded it is called
            // once for each of them every tick.
            NeonGridSteelBlock.processPending(event.level);
        }
    }

    /**
     * Everything inside runs as one queued main-thread task. The RegistryObject get() calls
     * resolve here because registration has completed before setup events fire.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        // The raw (EntityType) and (BlockEntityType) casts drop the generic parameters. Each
        // renderer constructor reference then compiles without its type arguments having to match
        // the registered type exactly; a mismatch would surface only as a runtime cast failure
        // when the renderer is used.
        event.enqueueWork(() -> {
        // 注册实体渲染器
        EntityRenderers.m_174036_((EntityType) EntityRegister.CUSTOM_ENTITY.get(), CustomEntityRenderer::new);
        // The second form and the two clone variants are separate entity types, so each needs its
        // own binding. An entity type registered elsewhere but left out of this list gets no
        // renderer from this method.
        EntityRenderers.m_174036_((EntityType) EntityRegister.CUSTOM_ENTITY_SECOND_FORM.get(), CustomEntitySecondFormRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.CUSTOM_ENTITY_CLONE.get(), CustomEntityCloneRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.CUSTOM_ENTITY_SECOND_FORM_CLONE.get(), CustomEntitySecondFormCloneRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.DARK_PROJECTILE.get(), DarkProjectileRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NIGHTMARE_EDGE_FLYING_FRAGMENTS.get(), NightmareEdgeFlyingFragmentRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.QUEEN_ENTITY.get(), QueenRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.QUEEN_PHASE_2_ENTITY.get(), QueenPhase2Renderer::new);
        // QUEEN_SHADOW has its own renderer, separate from the two queen phase types above, so
        // changing the queen renderers does not affect how the shadow is drawn.
        EntityRenderers.m_174036_((EntityType) EntityRegister.QUEEN_SHADOW.get(), QueenShadowRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.SPORE_ENTITY.get(), SporeRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.GRASS_ENTITY.get(), GrassRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.SHADOW_ENTITY.get(), ShadowRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.TREE_ENTITY.get(), TreeRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.RESIN_ENTITY.get(), ResinRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.FIRE_ENTITY.get(), FireRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.GHOST_ENTITY.get(), GhostRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.FLY_FRUIT_ENTITY.get(), FlyFruitRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.SLIME_ENTITY.get(), SlimeRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.WAYFARER_ENTITY.get(), WayfarerRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_CRADLE.get(), NeonCradleRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_LETTER_ENTITY.get(), NeonLetterRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_STOP_ENTITY.get(), NeonStopRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_HELP_ENTITY.get(), NeonHelpRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_REVENGE_ENTITY.get(), NeonRevengeRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_CHECK_ENTITY.get(), NeonCheckRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOCKING_ENTITY.get(), BlockingEntityRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_LIGHT_ENTITY.get(), NeonLightRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_PUPPET_ENTITY.get(), NeonPuppetRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_SERPENT_ENTITY.get(), NeonSerpentRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.MEMORY_BUTTERFLY.get(), MemoryButterflyRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_GHOST_ENTITY.get(), NeonGhostRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_FIRE_ICE.get(), NeonFireIceRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_BUG_ENTITY.get(), NeonBugRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_PAINTER_ENTITY.get(), NeonPainterRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.CANNON_BALL_ENTITY.get(), CannonBallRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.CANNON_ENTITY.get(), CannonRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.TREASURE_HUNT_SUITCASE.get(), TreasureHuntSuitcaseRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.SPEAR_FLY_ENTITY.get(), SpearFlyRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.DREAM_EATER.get(), DreamEaterRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.MURDER_GOD.get(), MurderGodRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.MURDER_UAV.get(), MurderUavRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.TWIST_AROUND.get(), TwistAroundRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), DistortedMemoryFragmentRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.DISTORTED_MEMORY_SPINE.get(), DistortedMemorySpineRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.TWIST_AROUND_HAND.get(), TwistAroundHandRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.TWIST_HAND_PROJECTILE.get(), TwistHandRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.SYMBIONT_ENTITY.get(), SymbiontRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOOD_MOON_WORM.get(), BloodMoonWormRenderer::new);
        // The worm parts are a separate entity type from BLOOD_MOON_WORM and are drawn by their
        // own renderer, independently of the worm body.
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOOD_MOON_WORM_PART.get(), BloodMoonWormPartRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOOD_BUBBLE_ENTITY.get(), BloodBubbleRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.MEMORY_CARD_ENTITY.get(), MemoryCardRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_LANTERN_ENTITY.get(), NeonLanternRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_SLIP_ENTITY.get(), NeonSlipRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_HEAD_ENTITY.get(), NeonHeadRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_ZOMBIE.get(), NeonInfectedZombieRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_BABY_ZOMBIE.get(), NeonInfectedBabyZombieRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_SKELETON.get(), NeonInfectedSkeletonRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_CREEPER.get(), NeonInfectedCreeperRenderer::new);
        // The three infected slime sizes are distinct entity types with one renderer class each,
        // so a change to slime rendering has to be repeated across all three classes.
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_SLIME_SMALL.get(), NeonInfectedSlimeSmallRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get(), NeonInfectedSlimeMediumRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_INFECTED_SLIME_LARGE.get(), NeonInfectedSlimeLargeRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_LOVE_HATE_ENTITY.get(), NeonLoveHateRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_GENE_ASSEMBLY.get(), NeonGeneAssemblyRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_JUDGMENT_TOWER.get(), NeonJudgmentTowerRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_MEMORY_AGGREGATION.get(), NeonMemoryAggregationRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.POISONOUS_MISSILE.get(), PoisonousMissileRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.VIRUS_PARTICLE.get(), VirusParticleRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.WIND_SPIRIT_ARROW.get(), WindSpiritArrowRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.RADIANT_MISSILE.get(), RadiantMissileRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.LIGHT_ENERGY_RAY.get(), LightEnergyRayRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.NEON_MNEMESIS_MACHINERY.get(), NeonMnemesisMachineryRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.ELEMENTAL_MISSILE.get(), ElementalMissileRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.WIND_WARM_CURRENT.get(), WindWarmCurrentRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.WIND_TURTLE.get(), WindTurtleRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.THUNDER_REX.get(), ThunderRexRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.HUNTER_KAMIYO_ORIMI.get(), HunterKamiyoOrimiRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.COUNTERCURRENT_FLAME.get(), CountercurrentFlameRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.HUNTER_KAMISHIRO_ORIGA.get(), HunterKamishiroOrigaRenderer::new);
        EntityRenderers.m_174036_((EntityType) EntityRegister.HUNTER_ORIGA_DERIVANT.get(), HunterOrigaDerivantRenderer::new);
        // Unlike the other bindings this uses a lambda, because BlockComposedEntityRenderer also
        // needs a model. Each time the factory runs, a new BlockComposedModel is built for that
        // renderer instance.
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOCK_COMPOSED_ENTITY.get(),
                manager -> new BlockComposedEntityRenderer(manager, new BlockComposedModel()));
        // BlockProjectileEntity's multi-block part serializer is registered in commonSetup. The
        // renderer bound here draws that entity on the client.
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOCK_PROJECTILE.get(), BlockProjectileRenderer::new);

        // 注册方块实体渲染器
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.NEON_DECEPTION_BLOCK_ENTITY.get(), NeonDeceptionBlockEntityRenderer::new);
        // Block entity renderers are bound the same way, keyed by the block entity types from
        // BlockEntityInit rather than by blocks. A block entity type missing here has no special
        // rendering from this method.
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.SPEAR_BLOCK_ENTITY.get(), SpearBlockRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.FANTASY_ALTAR_BLOCK_ENTITY.get(), FantasyAltarRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.SOUL_ALTAR_BLOCK_ENTITY.get(), SoulAltarRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.MAGIC_INFUSION_TABLE_BLOCK_ENTITY.get(), MagicInfusionTableRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.CLOTH_BLOCK_ENTITY.get(), ClothRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.ESCAPED_MEMORY_BLOCK_ENTITY.get(), EscapedMemoryBlockRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.GLOWING_MEMORY_BLOCK_ENTITY.get(), GlowingMemoryBlockRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.NEON_VENDING_MACHINE_BLOCK_ENTITY.get(), NeonVendingMachineRenderer::new);
        BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityInit.NEON_GRID_STEEL_BLOCK_ENTITY.get(), NeonGridSteelRenderer::new);

        registerOverlays();

        // 注册多方块渲染器
        EntityRenderers.m_174036_((EntityType) EntityRegister.BLOCK_COMPOSED_MULTI_ENTITY.get(), BlockComposedMultiEntityRenderer::new);

        // 注册菜单屏幕
        MenuScreens.m_96206_((MenuType) MenuInit.ORIGA_TRADE_MENU.get(), (menu, inventory, title) -> new OrigaTradeScreen((OrigaTradeMenu) menu, inventory, title));
        // Each screen factory casts the generic menu to its concrete class. The MenuType from
        // MenuInit must create exactly that class, or opening the screen throws
        // ClassCastException.
        MenuScreens.m_96206_((MenuType) MenuInit.ORIMI_TRADE_MENU.get(), (menu, inventory, title) -> new OrimiTradeScreen((OrimiTradeMenu) menu, inventory, title));
        MenuScreens.m_96206_((MenuType) MenuInit.MAGIC_INFUSION_TABLE_MENU.get(), (menu, inventory, title) -> new MagicInfusionTableScreen((MagicInfusionTableMenu) menu, inventory, title));
        });

    }

    private void registerOverlays() {
        // 覆盖层在 ClientModEvents.onRegisterOverlays 中注册
    }

    /**
     * 服务器启动完成 —— 若主世界出生点处的地表高度低于海平面，
     * 将出生点的 Y 设为海平面高度。
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // If the overworld lookup yields null, the method returns without touching the spawn
        // point.
        ServerLevel overworld = event.getServer().m_129880_(Level.f_46428_);
        if (overworld == null) return;

        BlockPos spawn = overworld.m_220360_();
        // Only X and Z of the current spawn are passed to the heightmap query, so the spawn's
        // stored Y plays no part in the decision.
        int surfaceY = overworld.m_6924_(
                Heightmap.Types.MOTION_BLOCKING,
                spawn.m_123341_(), spawn.m_123343_());

        // 地表低于海平面时，将出生点 Y 设为海平面
        if (surfaceY < overworld.m_5736_()) {
            // Only Y is replaced; X and Z carry over, and the new Y comes from sea level, not from
            // the heightmap. Example: spawn (100, 70, -20), surface 55, sea level 63. Since 55 <
            // 63, the spawn becomes (100, 63, -20). With a surface of 63 or higher nothing
            // changes, because the test is strict.
            overworld.m_8733_(
                    new BlockPos(spawn.m_123341_(), overworld.m_5736_(), spawn.m_123343_()),
                    0.0F);
        }
    }

    /**
     * Subscribes on the mod bus and only on the physical client, so the overlay, particle and
     * model registrations here never load on a dedicated server. Forge wires the class's static
     * methods.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // void_whisper and memory_influx both sit below the debug text overlay, so the debug
            // screen draws over them. The lambdas adapt the five-argument overlay callback to
            // render methods that take fewer arguments, dropping screen width and height, and also
            // the gui for memory_influx.
            event.registerBelow(VanillaGuiOverlay.DEBUG_TEXT.id(),
                    "void_whisper",
                    (gui, graphics, partialTick, screenWidth, screenHeight) ->
                            VoidWhisperOverlay.render(gui, graphics, partialTick));
            event.registerBelow(VanillaGuiOverlay.DEBUG_TEXT.id(),
                    "memory_influx",
                    (gui, graphics, partialTick, screenWidth, screenHeight) ->
                            MemoryInfluxEffectRenderer.renderMemoryInfluxEffects(graphics, partialTick));
            // NeonPenaltyOverlay::render is passed directly as a method reference, so its
            // parameters have to match the full overlay callback. It is layered above the hotbar.
            event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                    "neon_penalty", NeonPenaltyOverlay::render);
            // neon_data_display is placed above the potion icons, so it draws after them and
            // covers them where the two overlap.
            event.registerAbove(VanillaGuiOverlay.POTION_ICONS.id(),
                    "neon_data_display", NeonDataDisplayOverlay::render);
            // registerBelowAll places crying_portal beneath every other overlay, vanilla ones
            // included, so the rest of the HUD draws on top of it.
            event.registerBelowAll("crying_portal", CryingPortalOverlay::render);
        }

        /**
         * registerSpriteSet hands each provider the sprite set loaded for its particle type, so
         * each type needs a particle definition listing its textures. A particle type without a
         * line here has no client factory.
         */
        @SubscribeEvent
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {

            event.registerSpriteSet(ParticleInit.EXAMPLE_PARTICLE.get(), ExampleParticle.Provider::new);
            // EXAMPLE_PARTICLE_2 reuses ExampleParticle.Provider, so both types share one particle
            // class and differ only in the sprite set each is given.
            event.registerSpriteSet(ParticleInit.EXAMPLE_PARTICLE_2.get(), ExampleParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.PURPLE_FIELD_PARTICLE.get(), PurpleFieldParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.GHOST_PARTICLE.get(), GhostParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.CHANGE_PARTICLE.get(), ChangeParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.LIGHT_PARTICLE.get(), LightParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.MAGIC_PARTICLE.get(), MagicParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.BLOOD_PARTICLE.get(), BloodParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.DIGITAL_WAVE_PARTICLE.get(), DigitalWaveParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.WATER_VAPOR_PARTICLE.get(), WaterVaporParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.RUNE_PARTICLE.get(), RuneParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.MAGIC_EXPLOSION_PARTICLE.get(), MagicExplosionParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.GLASS_FRAGMENT_PARTICLE.get(), GlassFragmentParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.ELECTRODE_SNOWFLAKE_PARTICLE.get(), ElectrodeSnowflakeParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.STEAM_PARTICLE.get(), SteamParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.STEAM_EXPLOSION_PARTICLE.get(), SteamExplosionParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.STEAM_X_PARTICLE.get(), SteamXParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.LIGHTNING_EXPLOSION_PARTICLE.get(), LightningExplosionParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.THUNDER_SHOCKWAVE_PARTICLE.get(), ThunderShockwaveParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.PURPLE_ELECTRIC_CURRENT_PARTICLE.get(), PurpleElectricCurrentParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.BUTTERFLY_PARTICLE.get(), ButterflyParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.NEON_VIRUS_PARTICLE.get(), NeonVirusParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.VIRUS_EXPLOSION_PARTICLE.get(), VirusExplosionParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.BRILLIANCE_PARTICLE.get(), BrillianceParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.LIGHT_SPOT_PARTICLE.get(), LightSpotParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.STARLIGHT_EXPLOSION_PARTICLE.get(), StarlightExplosionParticle.Provider::new);
            // TEXT_PARTICLE is also looked up in commonSetup through getDelegateOrThrow. That
            // lookup relies only on the type being registered, not on this client factory.
            event.registerSpriteSet(ParticleInit.TEXT_PARTICLE.get(), TextParticle.Provider::new);
            event.registerSpriteSet(ParticleInit.SIMPLE_TEXT_PARTICLE.get(), SimpleTextParticle.Provider::new);

        }

        /**
         * Registers the two void water model locations as extra models, so they are loaded and
         * baked even if no block state refers to them. Code can then fetch them from the model
         * manager after loading.
         */
        @SubscribeEvent
        public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
            event.register(new ResourceLocation("lwwwwmod", "block/void_water_still"));
            event.register(new ResourceLocation("lwwwwmod", "block/void_water_flow"));
        }
    }

    /**
     * Also subscribes on the client mod bus. Forge wires the static onKeyRegister method without
     * needing an instance of this class.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public class ClientEventHandler {

        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            // Key mappings have to be added while this event runs. Each of the two calls is given
            // the event so it can add its own mappings.
            ChimericContractItem.registerKeyBinding(event);
            NeonDataDisplayToggle.register(event);
        }
    }

    /**
     * No dist is set, so this subscriber runs on both the client and the dedicated server. It
     * forwards config events to ConfigManager, whose configs were registered in the constructor.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ConfigEventHandler {

        @SubscribeEvent
        public static void onModConfigLoad(ModConfigEvent.Loading event) {
            // Loading fires when a registered config file is first read.
            ConfigManager.onModConfigLoad(event);
        }

        @SubscribeEvent
        public static void onModConfigReload(ModConfigEvent.Reloading event) {
            // Reloading fires when an already loaded config changes on disk. ConfigManager handles
            // it separately from the first load.
            ConfigManager.onModConfigReload(event);
        }
    }
}
