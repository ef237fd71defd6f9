// Stand-in for what Forge's loader and the game do to load lwwwwmod (not their code), run after the mixin set-up: finds
// the mod's classes by scanning its class files, constructs the mod, fires the lifecycle events in Forge's order, builds
// the client's renderers, starts an integrated server over the mod's data, logs one player in and ticks 20 times a second.
package net.minecraftforge.fml.loading.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;

public final class HostGame {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String JADE_PLUGIN = "Lsnownee/jade/api/WailaPlugin;";

    public final Path root;
    public final String modId;
    public final Object mod;
    private final List<String> jadePlugins;
    public final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    public final IWailaCommonRegistration jadeCommon = new IWailaCommonRegistration();
    public final IWailaClientRegistration jadeClient = new IWailaClientRegistration();
    public final Minecraft minecraft = Minecraft.m_91087_();
    public final Map<ResourceLocation, IGlobalLootModifier> lootModifiers = new LinkedHashMap<>();
    public Map<?, ? extends BlockEntityRenderer<?>> blockEntityRenderers;
    public List<KeyMapping> keyMappings;
    public List<RegisterGuiOverlaysEvent.Entry> overlays;
    public MinecraftServer server;
    public Commands commands;
    public ServerPlayer player;
    public LocalPlayer localPlayer;
    private HostClient client;

    private record Scan(String modClass, List<String> modSubscribers, List<String> forgeSubscribers, List<String> jadePlugins) {
    }

    /** Steps 2 to 4 up to the configs: scan, construct, registries, attributes, configs (the data run goes on from here). */
    private HostGame() {
        root = codeRoot();
        modId = modId(root.resolve("META-INF/mods.toml"));
        Scan scan = scan(root, modId);
        System.out.printf("[host] %s: @Mod %s, %d mod-bus and %d Forge-bus subscribers, %d Jade plugins%n", modId,
                scan.modClass, scan.modSubscribers.size(), scan.forgeSubscribers.size(), scan.jadePlugins.size());
        mod = instantiate(load(scan.modClass));
        scan.modSubscribers.forEach(c -> modBus.register(load(c)));
        scan.forgeSubscribers.forEach(c -> MinecraftForge.EVENT_BUS.register(load(c)));
        GameData.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent());
        loadConfigs(false);
        System.out.printf("[host] %s registered %d entity types, %d items, %d blocks, %d block entity types, %d mob effects, "
                        + "%d particle types, %d sounds, %d menus, %d features, %d configs%n", modId, count(ForgeRegistries.ENTITY_TYPES),
                count(ForgeRegistries.ITEMS), count(ForgeRegistries.BLOCKS), count(ForgeRegistries.BLOCK_ENTITY_TYPES),
                count(ForgeRegistries.MOB_EFFECTS), count(ForgeRegistries.PARTICLE_TYPES), count(ForgeRegistries.SOUND_EVENTS),
                count(ForgeRegistries.MENU_TYPES), count(ForgeRegistries.FEATURES), ModLoadingContext.get().getConfigs().size());
        jadePlugins = scan.jadePlugins;
    }

    /** Common set-up (its enqueued work runs at once), then Jade loads the mod's plugins. */
    private void commonSetup() {
        modBus.post(new FMLCommonSetupEvent());
        for (String plugin : jadePlugins) {
            IWailaPlugin p = (IWailaPlugin) instantiate(load(plugin));
            p.register(jadeCommon);
            p.registerClient(jadeClient);
        }
    }

    /** Loads the common and client configs (or, when the server starts, the server ones) from config/, then fires Loading. */
    private void loadConfigs(boolean server) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // Forge reads server configs from each world's serverconfig folder; here every type
            // comes from config/, and the server ones only once startServer runs.
            if ((config.getType() == ModConfig.Type.SERVER) != server) continue;
            // An absent file is read as no values and is not written, unlike Forge, which creates
            // the file with the spec's defaults.
            config.getSpec().load(readConfig(Path.of("config", config.getFileName())));
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** TOML values as Forge's reader gives them: whole numbers as Integer (Long past its range), others as Double. */
    private static final Gson TOML_VALUES = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String n = in.nextString();
        try {
            long l = Long.parseLong(n);
            return l == (int) l ? (Number) (int) l : (Number) l;
        } catch (NumberFormatException e) {
            return Double.parseDouble(n);
        }
    }).create();

    /** The values of a TOML config file by dotted path ([section] headers, key = value lines); none when it is absent. */
    private static Map<String, Object> readConfig(Path file) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) return values;
        String section = "";
        try {
            for (String line : Files.readAllLines(file)) {
                line = line.strip();
                int eq = line.indexOf('=');
                // Only [section] headers and single-line key = value pairs are read, so a value
                // spread over lines, such as a multi-line array, is lost, unlike a full TOML
                // parser; under [general], the line speed = 2 becomes general.speed mapped to
                // Integer 2.
                if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')).strip() + ".";
                else if (eq > 0 && !line.startsWith("#")) values.put(section + line.substring(0, eq).strip(), TOML_VALUES.fromJson(line.substring(eq + 1), Object.class));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] could not read config " + file + ": " + e);
        }
        return values;
    }

    static HostGame start() {
        HostGame game = new HostGame();
        game.startClient();
        game.startServer();
        game.logIn();
        return game;
    }

    /** The client's start: its registration events, common and client set-up, then the resource load (renderers, layers). */
    private void startClient() {
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings = keys.getKeyMappings();
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.blockColors));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.f_91061_));
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        modBus.post(overlays);
        this.overlays = overlays.getOverlays();
        commonSetup();
        modBus.post(new FMLClientSetupEvent());
        minecraft.resourceManager = new MultiPackResourceManager(List.of(root.resolve("assets")));
        ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
        modBus.post(models);
        minecraft.additionalModels.addAll(models.getModels());
        clientEvent(new RegisterShadersEvent(minecraft.resourceManager));
        minecraft.m_91290_().m_6213_(minecraft.resourceManager);
        blockEntityRenderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(minecraft.m_91289_(), minecraft.m_91291_()));
        modBus.post(new EntityRenderersEvent.AddLayers());
        System.out.printf("[host] client: %d entity renderers, %d block entity renderers, %d overlays%n",
                minecraft.m_91290_().f_114362_.size(), blockEntityRenderers.size(), this.overlays.size());
    }

    /** Art is not shipped, so a client event that reads it (shaders) may fail; that is reported, not fatal. */
    private void clientEvent(Event event) {
        try {
            modBus.post(event);
        } catch (RuntimeException e) {
            System.out.println("[host] " + event.getClass().getSimpleName() + " failed: " + e);
        }
    }

    private void startServer() {
        RegistryAccess access = new RegistryAccess.Mapped();
        ResourceManager data = new MultiPackResourceManager(List.of(root.resolve("data")));
        loadDamageTypes(data, access);
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        int tags = loadTags(data, access);
        loadLootModifiers(data);
        reload.getListeners().forEach(l -> l.reload(data));
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        server = new MinecraftServer(access);
        loadAdvancements(data);
        ServerLifecycleHooks.setCurrentServer(server);
        loadConfigs(true);
        List<ResourceKey<Level>> dims = new ArrayList<>(List.of(Level.f_46428_));
        // Only the overworld plus one level per dimension file is made, whereas the game's default
        // world also has the nether and the end.
        data.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet().forEach(id -> dims.add(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id.m_135827_(), strip(id.m_135815_(), "dimension")))));
        for (ResourceKey<Level> dim : dims) {
            ServerLevel level = new ServerLevel(server, dim, access);
            generator(data, access, dim).ifPresent(level.m_7726_()::setGenerator);
            server.f_129762_.put(dim, level);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.printf("[host] server: levels %s, %d tags, %d loot modifiers, %d reload listeners%n",
                dims.stream().map(k -> k.m_135782_().toString()).toList(), tags, lootModifiers.size(), reload.getListeners().size());
    }

    private void logIn() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, profile);
        server.op(profile, 4);
        new ServerGamePacketListenerImpl(new Connection(), player);
        server.m_6846_().m_11314_().add(player);
        SimpleChannel.setClientPlayer(() -> player);
        overworld.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        ClientLevel clientLevel = new ClientLevel(new ClientLevel.ClientLevelData(), Level.f_46428_, server.m_206579_());
        localPlayer = new LocalPlayer(clientLevel, profile);
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = localPlayer;
        minecraft.f_91061_.level = clientLevel;
        clientLevel.m_104640_(localPlayer);
        client = new HostClient(minecraft, () -> player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        System.out.printf("[host] %s logged in to %s at %s%n", profile.getName(), overworld.m_46472_().m_135782_(), player.m_20182_());
    }

    /** One game tick: the server (server, level, player and entity ticks), then what it sent reaches the client, then the client. */
    public void tick() {
        server.m_5705_(() -> true);
        // The dead player is respawned on the first tick after death; the game waits until the
        // player presses the respawn button.
        if (player.m_21224_()) respawn();
        client.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, minecraft.f_91073_));
        minecraft.f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, minecraft.f_91073_));
        minecraft.f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The respawn button: a new player at the spawn takes the dead one's place (Clone with wasDeath, then the respawn event); the client follows it at once. */
    private void respawn() {
        ServerPlayer dead = player;
        ServerLevel level = server.m_129880_(dead.m_8963_());
        server.m_6846_().m_11314_().remove(dead);
        dead.m_142687_(Entity.RemovalReason.DISCARDED);
        player = new ServerPlayer(server, level, dead.m_36316_());
        player.f_8906_ = dead.f_8906_;
        player.f_8906_.f_9743_ = player;
        player.f_8941_.m_143473_(dead.f_8941_.m_9290_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        level.m_7967_(player);
        server.m_6846_().m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        System.out.printf("[host] %s respawned in %s at %s%n", player.m_36316_().getName(), level.m_46472_().m_135782_(), player.m_20182_());
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Runs a command line as the player; what the command sends to the player is printed by the player. */
    public int command(String line) {
        CommandSourceStack source = new CommandSourceStack(player::m_213846_, player.m_20182_(), player.m_284548_(),
                server.m_129944_(player.m_36316_()), server, player);
        return commands.m_230957_(source, line.strip());
    }

    /** Step 7: ticks 20 times a second and runs the lines read from {@code in} between ticks until "stop" or the end. */
    void run(BufferedReader in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.strip().equals("stop") || line.strip().equals("/stop")) {
                    stop();
                    return;
                }
                if (!line.isBlank()) command(line);
            }
            tick();
            // Ticks are timed from a fixed start, so after a slow tick the later ones run with no
            // sleep until they catch up; the game's server can skip the backlog once it falls more
            // than two seconds behind.
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        server.m_7570_(false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("[host] server stopped after " + server.m_129921_() + " ticks");
    }

    /**
     * Step 8: the data run fires GatherDataEvent and runs the providers the mod adds, writing into {@code out}; registry
     * entries are looked up in the built-in registries. Throws when a provider fails.
     */
    static void gatherData(Path out) {
        HostGame game = new HostGame();
        game.commonSetup();
        DataGenerator generator = new DataGenerator(new PackOutput(out));
        game.modBus.post(new GatherDataEvent(generator, CompletableFuture.<HolderLookup.Provider>completedFuture(new RegistryAccess.Mapped()),
                new ExistingFileHelper(), true));
        generator.m_123917_();
        System.out.println("[host] data written to " + out.toAbsolutePath());
    }

    /** The generator a dimension file names, when it is a noise generator: over the noise settings it names (by key). */
    private static Optional<ChunkGenerator> generator(ResourceManager data, RegistryAccess access, ResourceKey<Level> dim) {
        JsonElement file = json(data, "dimension").get(dim.m_135782_());
        JsonObject generator = file == null ? null : file.getAsJsonObject().getAsJsonObject("generator");
        // Only minecraft:noise generators are built; any other generator type leaves the level
        // without a generator set here.
        if (generator == null || !new ResourceLocation(generator.get("type").getAsString()).toString().equals("minecraft:noise")) return Optional.empty();
        ResourceKey<Registry<NoiseGeneratorSettings>> registry = Registries.key("worldgen/noise_settings");
        MappedRegistry<NoiseGeneratorSettings> settings = (MappedRegistry<NoiseGeneratorSettings>) access.m_175515_(registry);
        // Each noise settings file is registered as a blank NoiseGeneratorSettings, so its
        // contents are not read, and the settings must be named by key, while the game also
        // accepts them written inline.
        for (ResourceLocation id : json(data, "worldgen/noise_settings").keySet())
            if (settings.m_7745_(id) == null) settings.register(id, new NoiseGeneratorSettings());
        return Optional.of(new NoiseBasedChunkGenerator(settings.m_246971_(ResourceKey.m_135785_(registry, new ResourceLocation(generator.get("settings").getAsString())))));
    }

    private static void loadDamageTypes(ResourceManager data, RegistryAccess access) {
        MappedRegistry<DamageType> types = (MappedRegistry<DamageType>) access.m_175515_(Registries.f_268580_);
        json(data, "damage_type").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            // Only message_id, scaling, exhaustion and effects are read; the game's
            // death_message_type field is not. A missing effects gives HURT, as in the game.
            types.register(id, new DamageType(o.get("message_id").getAsString(),
                    DamageScaling.valueOf(o.get("scaling").getAsString().toUpperCase(Locale.ROOT)), o.get("exhaustion").getAsFloat(),
                    o.has("effects") ? DamageEffects.valueOf(o.get("effects").getAsString().toUpperCase(Locale.ROOT)) : DamageEffects.HURT));
        });
    }

    /** Forge's global loot modifiers: the entries listed by data/forge/loot_modifiers/global_loot_modifiers.json, decoded by type. */
    private void loadLootModifiers(ResourceManager data) {
        IForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs = GameData.registry(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        Map<ResourceLocation, JsonElement> files = json(data, "loot_modifiers");
        for (Map.Entry<ResourceLocation, JsonElement> list : files.entrySet()) {
            if (!list.getKey().toString().equals("forge:global_loot_modifiers")) continue;
            JsonObject o = list.getValue().getAsJsonObject();
            if (o.has("replace") && o.get("replace").getAsBoolean()) lootModifiers.clear();
            for (JsonElement entry : o.getAsJsonArray("entries")) {
                ResourceLocation id = new ResourceLocation(entry.getAsString());
                JsonElement json = files.get(id);
                Codec<? extends IGlobalLootModifier> codec = json == null ? null
                        : codecs.getValue(new ResourceLocation(json.getAsJsonObject().get("type").getAsString()));
                if (codec == null) System.out.println("[host] loot modifier " + id + " has no data or no registered type");
                else lootModifiers.put(id, codec.decodePlain(new Gson().fromJson(json, Map.class)));
            }
        }
    }

    /** Tags of data/<ns>/tags/<registry>/: entries are ids, "#tag" references or {"id": ..., "required": false}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int loadTags(ResourceManager data, RegistryAccess access) {
        Map<TagKey<Object>, List<String>> raw = new LinkedHashMap<>();
        json(data, "tags").forEach((id, json) -> {
            String path = id.m_135815_();
            int slash = path.indexOf('/', path.startsWith("worldgen/") ? 9 : 0);
            String dir = path.substring(0, slash);
            String reg = switch (dir) {
                case "blocks", "items", "fluids", "entity_types", "game_events" -> dir.substring(0, dir.length() - 1);
                default -> dir;
            };
            List<String> values = new ArrayList<>();
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray("values"))
                values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            raw.put(TagKey.m_203882_((ResourceKey) Registries.key(reg), new ResourceLocation(id.m_135827_(), path.substring(slash + 1))), values);
        });
        raw.forEach((key, values) -> {
            Registry<Object> registry = access.m_175515_(key.f_203867_);
            List<Object> members = new ArrayList<>();
            resolve(raw, key, values, registry, members, 0);
            IForgeRegistry<Object> forge = forgeRegistry(key.f_203867_);
            if (forge != null) forge.tags().bindTag(key, members);
            else if (registry instanceof MappedRegistry<Object> m) m.bindTag(key, members);
        });
        return raw.size();
    }

    private static void resolve(Map<TagKey<Object>, List<String>> raw, TagKey<Object> key, List<String> values, Registry<Object> registry,
                                List<Object> out, int depth) {
        for (String v : values) {
            if (v.startsWith("#")) {
                TagKey<Object> ref = TagKey.m_203882_(key.f_203867_, new ResourceLocation(v.substring(1)));
                // A reference to an unknown tag, or one nested deeper than 16 levels, is skipped,
                // and an unknown id is dropped; the game instead refuses to load a tag that has
                // missing required references.
                if (raw.containsKey(ref) && depth < 16) resolve(raw, ref, raw.get(ref), registry, out, depth + 1);
            } else {
                Object o = registry.m_7745_(new ResourceLocation(v));
                if (o != null && !out.contains(o)) out.add(o);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static IForgeRegistry<Object> forgeRegistry(ResourceKey<?> key) {
        for (IForgeRegistry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.FLUIDS,
                ForgeRegistries.MOB_EFFECTS, ForgeRegistries.ENCHANTMENTS, ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.SOUND_EVENTS))
            if (r.getRegistryKey().m_135782_().equals(key.m_135782_())) return (IForgeRegistry<Object>) r;
        return null;
    }

    private static Map<ResourceLocation, JsonElement> json(ResourceManager data, String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : data.m_214159_(dir, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            try (Reader r = new InputStreamReader(e.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                out.put(new ResourceLocation(e.getKey().m_135827_(), strip(e.getKey().m_135815_(), dir)), JsonParser.parseReader(r));
            } catch (IOException | RuntimeException ex) {
                System.out.println("[host] could not read " + e.getKey() + ": " + ex);
            }
        }
        return out;
    }

    private static String strip(String path, String dir) {
        return path.substring(dir.length() + 1, path.length() - ".json".length());
    }

    /** Advancements of data/<ns>/advancements/ into the server's manager: display title and description, each criterion's trigger and conditions. */
    private void loadAdvancements(ResourceManager data) {
        json(data, "advancements").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject(), display = o.getAsJsonObject("display");
            Map<String, net.minecraft.advancements.Criterion> criteria = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("criteria").entrySet()) {
                JsonObject criterion = c.getValue().getAsJsonObject();
                criteria.put(c.getKey(), new net.minecraft.advancements.Criterion(new ResourceLocation(criterion.get("trigger").getAsString()),
                        criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject()));
            }
            // Parent, rewards, requirements and the display's icon and frame are not read, unlike
            // the game's advancement loader.
            server.m_129889_().add(new net.minecraft.advancements.Advancement(id, display == null ? null
                    : new net.minecraft.advancements.DisplayInfo(advancementText(display.get("title")), advancementText(display.get("description"))), criteria));
        });
    }

    private static net.minecraft.network.chat.Component advancementText(JsonElement json) {
        if (json.isJsonPrimitive()) return net.minecraft.network.chat.Component.m_237113_(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        // Only a plain string or an object's translate or text is taken; style, extra parts and
        // translate arguments are dropped, and an array component is not read.
        return o.has("translate") ? net.minecraft.network.chat.Component.m_237115_(o.get("translate").getAsString()) : net.minecraft.network.chat.Component.m_237113_(o.get("text").getAsString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int count(IForgeRegistry registry) {
        int n = 0;
        for (Object v : registry) if (registry.getKey(v).m_135827_().equals(modId)) n++;
        return n;
    }

    /** The mod's code source: the class-path root (folder or jar) that holds META-INF/mods.toml. */
    private static Path codeRoot() {
        try {
            URI uri = HostGame.class.getClassLoader().getResource("META-INF/mods.toml").toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // already open
                }
            }
            return Path.of(uri).getParent().getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot find the mod's code source", e);
        }
    }

    private static String modId(Path modsToml) {
        try {
            String toml = Files.readString(modsToml);
            Matcher m = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) throw new IllegalStateException("No modId in " + modsToml);
            return m.group(1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the annotations of every class file under the code source, as Forge's scanner does, without loading them. */
    private static Scan scan(Path root, String modId) {
        Scan scan = new Scan(null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        String modClass = null;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                ClassNode node = new ClassNode();
                try (InputStream in = Files.newInputStream(f)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
                if (node.visibleAnnotations == null) continue;
                String name = node.name.replace('/', '.');
                for (AnnotationNode a : node.visibleAnnotations) {
                    if (a.desc.equals(MOD) && modId.equals(value(a, "value"))) modClass = name;
                    else if (a.desc.equals(JADE_PLUGIN)) scan.jadePlugins.add(name);
                    else if (a.desc.equals(SUBSCRIBER)) {
                        Object modid = value(a, "modid");
                        List<?> dists = (List<?>) value(a, "value");
                        String[] bus = (String[]) value(a, "bus");
                        if (modid != null && !modid.equals(modId) && !modid.equals("")) continue;
                        if (dists != null && dists.stream().noneMatch(d -> ((String[]) d)[1].equals(FMLEnvironment.dist.name()))) continue;
                        (bus != null && bus[1].equals("MOD") ? scan.modSubscribers : scan.forgeSubscribers).add(name);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root);
        return new Scan(modClass, scan.modSubscribers, scan.forgeSubscribers, scan.jadePlugins);
    }

    private static Object value(AnnotationNode a, String name) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return null;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, HostGame.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object instantiate(Class<?> cls) {
        try {
            var ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
