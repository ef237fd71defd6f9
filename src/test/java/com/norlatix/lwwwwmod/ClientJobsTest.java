// Client jobs (client shell, renderers, particles, entity events) driven through the shared host.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norlatix.lwwwwmod.blockentity.NeonGridSteelBlockEntity;
import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.norlatix.lwwwwmod.client.particle.BrillianceParticleOptions;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticleOptions;
import com.norlatix.lwwwwmod.client.particle.TextParticleOptions;
import com.norlatix.lwwwwmod.client.renderer.DreamEaterRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.GlowingMemoryBlockRenderer;
import com.norlatix.lwwwwmod.client.renderer.block.NeonGridSteelRenderer;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;
import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Drives the mod's client side through a game started once by Host. Every mod entity renderer,
 * block entity renderer and custom item renderer is run into a buffer source that records each
 * call. Particle options are spawned into the client's particle engine. HUD overlays are drawn
 * into a GuiGraphics that records what it draws. Key presses and packets go through the event bus
 * and the network handler. Tests that change the shared level, player or client undo those changes
 * in finally blocks, and assertions read the types, scales and vertices fields that buffers fills
 * during each render.
 */
class ClientJobsTest {
    /**
     * BootstrapJobsTest uses x = 60000, so positions here at 70000 stay apart from its blocks.
     */
    private static final int X = 70000;
    private static HostGame game;
    /**
     * Render types in the order renderers requested them; a test clears it before a render whose
     * first entry it checks.
     */
    private final List<RenderType> types = new ArrayList<>();
    /**
     * Holds the pose matrix's m00 entry read at each buffer request, one entry per request,
     * matching types by index.
     */
    private final List<Float> scales = new ArrayList<>();
    /**
     * Counts m_5752_ calls across every render in one test; renders add to it rather than reset
     * it, so assertions check running totals.
     */
    private int vertices;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    /** A buffer source that records each requested render type, the pose scale at that moment and the vertices ended. */
    private MultiBufferSource buffers(PoseStack pose) {
        // Every consumer method goes through this handler. Its arguments are the proxy, the called
        // method and the call's arguments.
        InvocationHandler h = (p, m, a) -> {
            // Default interface methods run their own bodies on the proxy, so any calls they make
            // inside also come back through this handler and get counted.
            if (m.isDefault()) return InvocationHandler.invokeDefault(p, m, a);
            // Only m_5752_ calls count: these are the vertex ends the method comment speaks of.
            if (m.getName().equals("m_5752_")) vertices++;
            // Any other call returns the proxy itself, so renderers that chain calls on the
            // consumer keep getting a consumer back.
            return p;
        };
        VertexConsumer consumer = (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VertexConsumer.class}, h);
        // Each request logs its type and the pose's current m00 and returns the one shared proxy
        // consumer.
        return type -> {
            types.add(type);
            // The value is read at the moment of the request, so a scale a renderer pushes before
            // asking for a buffer shows up here.
            scales.add(pose.m_85850_().m_252922_().m00());
            return consumer;
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(Entity e) {
        // A fresh pose per render keeps scales from earlier renders out of this one; the renderer
        // comes from the dispatcher's map for the entity's type.
        PoseStack pose = new PoseStack();
        ((EntityRenderer) game.minecraft.m_91290_().f_114362_.get(e.m_6095_())).m_7392_(e, 0, 0, pose, buffers(pose), 0xF000F0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(BlockEntity be) {
        // The block entity renderer is found by the block entity's type in the host's map and gets
        // a fresh pose, like the entity path above.
        PoseStack pose = new PoseStack();
        ((BlockEntityRenderer) game.blockEntityRenderers.get(be.m_58903_())).m_6922_(be, 0, pose, buffers(pose), 0xF000F0, 0);
    }

    /**
     * Looks up the animation manager for the given id, then its controller named "controller", and
     * returns its current raw animation, so a non-null result means that controller has an
     * animation set.
     */
    private static Object controller(GeoAnimatable a, long id) {
        return a.getAnimatableInstanceCache().getManagerForId(id).getAnimationControllers().get("controller").getCurrentRawAnimation();
    }

    @Test
    void hostBuildsAndRunsEveryRendererAndParticleProvider() {
        Map<EntityType<?>, EntityRenderer<?>> renderers = game.minecraft.m_91290_().f_114362_;
        // Every mod entity type needs a registered renderer, and each one is created on the server
        // level and rendered once; an exception fails the test.
        for (EntityType<?> t : ForgeRegistries.ENTITY_TYPES)
            if (ForgeRegistries.ENTITY_TYPES.getKey(t).m_135827_().equals("lwwwwmod")) {
                assertNotNull(renderers.get(t), t.toString());
                Entity e = t.m_20615_(game.server.m_129783_());
                e.m_6034_(X, 100, 0);
                render(e);
            }
        assertTrue(game.blockEntityRenderers.values().stream().anyMatch(GlowingMemoryBlockRenderer.class::isInstance));
        assertTrue(game.blockEntityRenderers.values().stream().anyMatch(NeonGridSteelRenderer.class::isInstance));
        ServerLevel level = game.server.m_129783_();
        // One position is reused for every mod block, and it is cleared after each, so no two
        // blocks stand there at the same time.
        BlockPos pos = new BlockPos(X, 100, 20);
        for (var b : ForgeRegistries.BLOCKS) {
            if (!ForgeRegistries.BLOCKS.getKey(b).m_135827_().equals("lwwwwmod")) continue;
            level.m_46597_(pos, b.m_49966_());
            BlockEntity be = level.m_7702_(pos);
            // Only blocks that create a block entity with a registered renderer get drawn; the
            // rest are only placed and cleared.
            if (be != null && game.blockEntityRenderers.containsKey(be.m_58903_())) render(be);
            level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
        int itemRenderers = 0;
        for (var item : ForgeRegistries.ITEMS) {
            List<BlockEntityWithoutLevelRenderer> found = new ArrayList<>();
            // initializeClient hands the item's client extension to this callback, which collects
            // its custom renderer. Items with no extension or a null renderer are skipped.
            item.initializeClient(ext -> found.add(ext.getCustomRenderer()));
            if (found.isEmpty() || found.get(0) == null) continue;
            found.get(0).m_108829_(new ItemStack(item), ItemDisplayContext.FIXED, new PoseStack(), buffers(new PoseStack()), 0xF000F0, 0);
            itemRenderers++;
        }
        // At least 13 items across the registry must have drawn through a custom renderer.
        assertTrue(itemRenderers >= 13);
        List<Particle> live = game.minecraft.f_91061_.particles();
        int before = live.size(), n = 0;
        // Three options are built by hand, and every SimpleParticleType in the mod's namespace is
        // then added.
        List<ParticleOptions> options = new ArrayList<>(List.of(new BrillianceParticleOptions(X, 72, 0),
                new TextParticleOptions("neon", 0xFF00FF, 1), new SimpleTextParticleOptions("neon", 0xFF00FF, 1)));
        for (var t : ForgeRegistries.PARTICLE_TYPES)
            if (t instanceof SimpleParticleType s && ForgeRegistries.PARTICLE_TYPES.getKey(t).m_135827_().equals("lwwwwmod")) options.add(s);
        for (ParticleOptions o : options) {
            game.minecraft.f_91073_.m_7106_(o, X, 70, 0, 0, 0, 0);
            // The pre-increment makes the k-th option expect before + k particles, so each spawn
            // must add exactly one particle.
            assertEquals(before + ++n, live.size(), o.toString());
        }
    }

    @Test
    void textParticlesWithAKeyTooLongForTheNetworkStillGoOut() {
        // The key is 18 characters of prefix plus "long" repeated 15 times, 78 characters in all.
        String key = "lwwwwmod.particle." + "long".repeat(15);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        // Both options are written into one buffer and read back below in the same order, so each
        // read must consume exactly what its own write produced.
        new TextParticleOptions(key, 0xFFFFFF, 1, key).m_7711_(buffer);
        new SimpleTextParticleOptions(key, 0xFFFFFF, 1, key).m_7711_(buffer);
        // Each deserialized fallback must equal the key's first 50 characters.
        assertEquals(key.substring(0, 50), TextParticleOptions.DESERIALIZER.m_6507_(ParticleInit.TEXT_PARTICLE.get(), buffer).fallback());
        assertEquals(key.substring(0, 50), SimpleTextParticleOptions.DESERIALIZER.m_6507_(ParticleInit.SIMPLE_TEXT_PARTICLE.get(), buffer).fallback());
    }

    @Test
    void aCannonBallsExplosionReachesItsClientCopy() {
        ServerLevel level = game.server.m_129783_();
        CannonBallEntity ball = new CannonBallEntity(level, X, 70, 60, 2.0F);
        level.m_7967_(ball);
        // The client copy's handler draws its explosion particles' spread from the client level's random.
        RandomSource random = game.minecraft.f_91073_.f_46441_;
        // The loop stops once the ball is removed, or after 300 ticks, so a ball that never
        // explodes fails the assertion below instead of hanging the test.
        for (int i = 0; i < 300 && !ball.m_213877_(); i++) {
            // Reseeding before every tick means that, when the loop ends, the random was last set
            // to seed 1 just before the tick in which the ball went away.
            random.m_188584_(1);
            game.tick();
        }
        assertTrue(ball.m_213877_());
        // If nothing had drawn from the client random since that reseed, its next double would
        // equal a fresh seed-1 source's. A different value shows the client's handler used it.
        assertNotEquals(RandomSource.m_216335_(1).m_188500_(), random.m_188500_());
    }

    @Test
    void renderersRunControllersAndTheirOwnState() {
        ServerLevel level = game.server.m_129783_();
        DreamEaterEntity eater = EntityRegister.DREAM_EATER.get().m_20615_(level);
        eater.m_6034_(X, 80, 0);
        level.m_7967_(eater);
        NeonLetterEntity letter = EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(level);
        letter.m_6034_(X + 4, 80, 0);
        level.m_7967_(letter);
        // The texture is read from the renderer up front so both render-type checks compare
        // against the same resource.
        var texture = ((DreamEaterRenderer) game.minecraft.m_91290_().f_114362_.get(eater.m_6095_())).m_5478_(eater);
        try {
            render(eater);
            // The first type an undamaged eater requests must be m_110458_ of its texture.
            assertEquals(RenderType.m_110458_(texture), types.get(0));
            assertNotNull(controller(eater, eater.m_19879_()));
            // Damage from the player, 50 above the eater's maximum health, followed by 301 ticks
            // must leave it in the shadow state.
            eater.m_6469_(eater.m_269291_().m_269075_(game.player), eater.m_21233_() + 50);
            game.tick(301);
            assertTrue(eater.isShadowState());
            // Cleared so that types.get(0) below belongs to the second render.
            types.clear();
            render(eater);
            assertEquals(RenderType.m_110473_(texture), types.get(0));
            // At growth level 3 the first buffer request must see a scale of 1.4 on the pose.
            letter.setGrowthLevel(3);
            scales.clear();
            render(letter);
            assertEquals(1.4f, scales.get(0), 1e-4);
            assertNotNull(controller(letter, letter.m_19879_()));
        } finally {
            // The eater summoned its group when added: they go too, or they stray into other tests.
            level.m_6443_(DreamEaterEntity.class, eater.m_20191_().m_82400_(32), e -> true).forEach(Entity::m_146870_);
            letter.m_146870_();
        }
        // The steel block sits one above the glowing memory block, so both are set and cleared
        // together.
        BlockPos glow = new BlockPos(X, 90, 0), steel = glow.m_7494_();
        level.m_46597_(glow, BlockInit.GLOWING_MEMORY_BLOCK.get().m_49966_());
        level.m_46597_(steel, BlockInit.ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get().m_49966_());
        try {
            render(level.m_7702_(glow));
            // Drawing the glowing memory block ends 24 vertices.
            assertEquals(24, vertices);
            NeonGridSteelBlockEntity be = (NeonGridSteelBlockEntity) level.m_7702_(steel);
            render(be);
            // The unlit steel block draws nothing: the total is still the glow block's 24.
            assertEquals(24, vertices);
            // The state is rewritten with LIT set, and the block entity is fetched again before
            // drawing.
            level.m_46597_(steel, be.m_58900_().m_61124_(NeonGridSteelBlock.LIT, true));
            render(level.m_7702_(steel));
            // Lit steel adds its own 24 vertices, making 48.
            assertEquals(48, vertices);
        } finally {
            level.m_46597_(glow, Blocks.f_50016_.m_49966_());
            level.m_46597_(steel, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void aTeleportingPuppetLeavesOneTrailPairPerTick() {
        // Created on the client level and never added to it; only rendering runs on it.
        NeonPuppetEntity puppet = EntityRegister.NEON_PUPPET_ENTITY.get().m_20615_(game.minecraft.f_91073_);
        // Saving, setting IsTeleporting and loading back sets the flag through the entity's own
        // load path.
        CompoundTag tag = puppet.m_20240_(new CompoundTag());
        tag.m_128379_("IsTeleporting", true);
        puppet.m_20258_(tag);
        // Three frames drawn in the tick the teleport starts.
        for (int i = 0; i < 3; i++) render(puppet);
        // Three frames in one tick must leave only two trail entries, one pair.
        assertEquals(2, puppet.getTeleportTrails().size());
    }

    /** Draws the registered overlays in order; returns the text lines, fills and flushes drawn by the one named {@code id}. */
    private static List<String> drawHud(String id) {
        List<String> lines = new ArrayList<>();
        // Overlays are drawn in registration order; entries without an overlay are skipped.
        for (RegisterGuiOverlaysEvent.Entry e : game.overlays) {
            if (e.overlay() == null) continue;
            // The name is compared with the id's path only, so the namespace plays no part in the
            // match.
            boolean mine = e.id().m_135815_().equals(id);
            // Each overlay is drawn with partial tick 0 on an 854 by 480 screen, into graphics
            // that only record when mine is true.
            e.overlay().render(new ForgeGui(game.minecraft), new GuiGraphics(game.minecraft, null) {
                @Override
                public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
                    // Component text is routed through the string overload, so both kinds of text
                    // call are recorded in one place.
                    return m_280056_(font, text.getString(), x, y, color, shadow);
                }

                @Override
                public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                    if (mine) lines.add(text);
                    return 0;
                }

                @Override
                public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
                    if (mine) lines.add("fill");
                }

                @Override
                public void m_280262_() {
                    if (mine) lines.add("flush");
                }
            }, 0, 854, 480);
        }
        return lines;
    }

    private static void press(int key) {
        // The first mapping bound to this key code is used; orElseThrow fails the test when none
        // is bound.
        KeyMapping mapping = game.keyMappings.stream().filter(k -> k.getKey().m_84873_() == key).findFirst().orElseThrow();
        // The mapping is held down only while the key event is posted and released after, so later
        // presses and tests see it up again.
        mapping.m_7249_(true);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
        mapping.m_7249_(false);
    }

    @Test
    void hudOverlaysDrawAndJTogglesTheDataDisplay() {
        // Overlay ids in registration order, used below to check where the mod's overlays sit.
        List<String> ids = game.overlays.stream().map(e -> e.id().toString()).toList();
        // The crying portal overlay must come first. The other mod overlays must sit right before
        // debug_text, right after hotbar and right after potion_icons.
        assertEquals("lwwwwmod:crying_portal", ids.get(0));
        assertEquals(ids.indexOf("minecraft:debug_text") - 1, ids.indexOf("lwwwwmod:memory_influx"));
        assertEquals(ids.indexOf("minecraft:hotbar") + 1, ids.indexOf("lwwwwmod:neon_penalty"));
        assertEquals(ids.indexOf("minecraft:potion_icons") + 1, ids.indexOf("lwwwwmod:neon_data_display"));
        // Without the item in the head slot, the data display draws nothing.
        assertTrue(drawHud("neon_data_display").isEmpty());
        // Slot 0 of the player's head curio is used.
        var slot = CuriosApi.getCuriosInventory(game.player).orElseThrow().getCurios().get("head").getStacks();
        slot.setStackInSlot(0, new ItemStack(ItemInit.NEON_DATA_DISPLAY.get()));
        try {
            // One tick lets the game notice the item before drawing.
            game.tick();
            assertFalse(drawHud("neon_data_display").isEmpty());
            // 74 is the key the test name calls J; each press flips the display, so two presses
            // must bring it back.
            press(74);
            assertTrue(drawHud("neon_data_display").isEmpty());
            press(74);
            assertFalse(drawHud("neon_data_display").isEmpty());
        } finally {
            // The slot is emptied and ticked again so later tests start without the item.
            slot.setStackInSlot(0, ItemStack.f_41583_);
            game.tick();
        }
        assertTrue(drawHud("neon_penalty").isEmpty());
        // The packet goes out through the network handler to the player, and the next tick
        // delivers it.
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> game.player), new NeonPenaltyStatusPacket(true));
        game.tick();
        assertFalse(drawHud("neon_penalty").isEmpty());
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> game.player), new NeonPenaltyStatusPacket(false));
        game.tick();
        assertTrue(drawHud("neon_penalty").isEmpty());
        // Memory influx draws nothing before the effect is applied.
        assertTrue(drawHud("memory_influx").isEmpty());
        // Void whisper at amplifier 2 and memory influx both last 200 ticks, far longer than the 6
        // ticks run before drawing.
        game.player.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), 200, 2));
        game.player.m_7292_(new MobEffectInstance(EffectInit.MEMORY_INFLUX.get(), 200));
        try {
            game.tick(6);
            assertFalse(drawHud("void_whisper").isEmpty());
            assertFalse(drawHud("memory_influx").isEmpty());
        } finally {
            // Both effects are removed and a tick runs so the HUD state does not carry into later
            // tests.
            game.player.m_21195_(EffectInit.VOID_WHISPER.get());
            game.player.m_21195_(EffectInit.MEMORY_INFLUX.get());
            game.tick();
        }
        assertTrue(drawHud("memory_influx").isEmpty());
    }

    @Test
    void cryingPortalFlashesWhileDevStandsInALitPortal() {
        ServerLevel level = game.server.m_129783_();
        BlockPos at = new BlockPos(X, 64, 100);
        // The player's position is kept so the finally block can move him back.
        var home = game.player.m_20182_();
        Villager rider = EntityType.f_20492_.m_20615_(level);
        // The portal is set with ACTIVE true and flag 3; the player is placed in its centre and
        // the rider two blocks above him.
        level.m_7731_(at, BlockInit.RED_PORTAL_BLOCK.get().m_49966_().m_61124_(RedPortalBlock.ACTIVE, true), 3);
        game.player.m_6021_(X + 0.5, 64, 100.5);
        rider.m_6034_(X + 0.5, 66, 100.5);
        level.m_7967_(rider);
        // Something riding Dev keeps the portal from taking him through, so he stays in it.
        assertTrue(rider.m_7998_(game.player, true));
        try {
            // After 40 ticks the player must still be in the overworld, with f_108589_ on the
            // local player at 0.5 and the overlay flushing.
            game.tick(40);
            assertSame(level, game.player.m_9236_());
            assertEquals(0.5F, game.localPlayer.f_108589_, 1e-3);
            assertTrue(drawHud("crying_portal").contains("flush"));
            // Removing the portal must bring f_108589_ back to 0 within 20 ticks and stop the
            // overlay drawing.
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            game.tick(20);
            assertEquals(0.0F, game.localPlayer.f_108589_);
            assertTrue(drawHud("crying_portal").isEmpty());
        } finally {
            rider.m_146870_();
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void clientSetupSetsRenderLayersAndTheGGrassTint() {
        assertEquals(RenderType.m_110466_(), ItemBlockRenderTypes.getRenderLayer(BlockInit.RED_PORTAL_BLOCK.get()));
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.getRenderLayer(BlockInit.WHITE_SEAGRASS.get()));
        // The still void water model must be among the additional models.
        assertTrue(game.minecraft.additionalModels.contains(new ResourceLocation("lwwwwmod", "block/void_water_still")));
        BlockColors colors = game.minecraft.blockColors;
        ServerLevel level = game.server.m_129783_();
        var grass = BlockInit.G_GRASS_BLOCK.get().m_49966_();
        // With no level or position, the grass tint must be 0xF9FF.
        assertEquals(0xF9FF, colors.m_92577_(grass, null, null, 0));
        BlockPos plain = new BlockPos(X, 63, 40), sandy = new BlockPos(X, 63, 80);
        // The four horizontal neighbours of sandy get the other block, while plain keeps only
        // grass around it.
        List<BlockPos> sand = List.of(sandy.m_122012_(), sandy.m_122019_(), sandy.m_122029_(), sandy.m_122024_());
        for (BlockPos p : List.of(plain, sandy)) level.m_46597_(p, grass);
        for (BlockPos p : sand) level.m_46597_(p, Blocks.f_49992_.m_49966_());
        try {
            var client = game.minecraft.f_91073_;
            // The tint at the sandy position must differ from the tint at plain.
            assertNotEquals(colors.m_92577_(grass, client, plain, 0), colors.m_92577_(grass, client, sandy, 0));
        } finally {
            // All six positions are set to the same block so the column is left uniform
            // afterwards.
            for (BlockPos p : List.of(plain, sandy, sand.get(0), sand.get(1), sand.get(2), sand.get(3))) level.m_46597_(p, Blocks.f_50440_.m_49966_());
        }
    }

    @Test
    void hTurnsTheChimericContractOffAndMovementKeysWakeASleepyPlayer() {
        ItemStack contract = new ItemStack(ItemInit.CHYMERIC_CONTRACT.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, contract);
        // 72 is the key the test name calls H. The first press turns the contract off, so using it
        // returns FAIL; the second press turns it back on before the hand is emptied.
        press(72);
        InteractionResult off = contract.m_41682_(game.player.m_9236_(), game.player, InteractionHand.MAIN_HAND).m_19089_();
        press(72);
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(InteractionResult.FAIL, off);
        var home = game.player.m_20182_();
        // SLEEPY lasts 402 ticks, so the player must already be asleep 3 ticks in.
        game.player.m_7292_(new MobEffectInstance(EffectInit.SLEEPY.get(), 402));
        try {
            game.tick(3);
            assertTrue(game.player.m_5803_());
            // Fifteen key events for code 87 must wake him while the effect is still running.
            for (int i = 0; i < 15; i++) MinecraftForge.EVENT_BUS.post(new InputEvent.Key(87, 0, 1, 0));
            assertFalse(game.player.m_5803_());
        } finally {
            // The effect is removed and ticked away before the player is moved back home.
            game.player.m_21195_(EffectInit.SLEEPY.get());
            game.tick();
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
