// Jobs of the /lwwww commands: each test dispatches command lines through the game's dispatcher and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.client.gui.DialogueScreen;
import com.norlatix.lwwwwmod.client.particle.TextParticle;
import com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionManager;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.util.NeonCradleManager;
import com.norlatix.lwwwwmod.util.SecretCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dispatches /lwwww command lines through the server's command dispatcher, either as the host
 * player or as a fresh non-op player, in a chosen level. Each test checks the return value, the
 * messages collected into out and the state the command changed. Tests that alter config, saved
 * amnesty positions, attributes, time lock or erosion stage save the prior value and restore it in
 * finally, since the game persists across tests. Using the amnesty order item directly on a block
 * also checks its op-level rule beside the commands.
 */
class CommandJobsTest {
    private static HostGame game;
    private static ServerLevel overworld;
    /**
     * Static and cleared at the start of each run, so it holds only the messages from the line
     * dispatched last.
     */
    private static final List<String> out = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = Host.start();
        overworld = game.server.m_129783_();
    }

    private static int run(ServerLevel level, String line) {
        return run(game.player, level, line);
    }

    private static int run(ServerPlayer player, ServerLevel level, String line) {
        out.clear();
        // Every message the source sends is added to out. The permission argument is what
        // m_129944_ gives for the player's profile, so the guest and the host player get different
        // results for the same line.
        CommandSourceStack source = new CommandSourceStack(c -> out.add(c.getString()), player.m_20182_(), level,
                game.server.m_129944_(player.m_36316_()), game.server, player);
        // Returns the dispatcher's result: tests read 0 as a rejected line and otherwise the
        // command's own value.
        return game.commands.m_230957_(source, line);
    }

    private static InteractionResult useAmnestyOrder(ServerPlayer player, BlockPos on) {
        // Puts the item in the main hand and uses it on the top face of the block, hitting the
        // block's centre.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.NEON_OEDER.get()));
        return player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(on), Direction.UP, on, false)));
    }

    @Test
    void commandsAndTheAmnestyOrderAreForOpsOnly() {
        // A new profile with a random UUID, which this server gives no op rights.
        ServerPlayer guest = new ServerPlayer(game.server, overworld, new GameProfile(UUID.randomUUID(), "Guest"));
        // The guest is rejected with result 0 and exactly one message, while the host player gets
        // 1.
        assertEquals(0, run(guest, overworld, "/lwwww horrorstatus"));
        assertEquals(1, out.size());
        assertEquals(1, run(overworld, "/lwwww horrorstatus"));
        var spawn = ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == NeonCradleSpawnConfig.SPEC).findFirst().orElseThrow();
        BlockPos zone = new BlockPos(70000, 63, 0);
        try {
            // Requires op level 2 for the order: the guest must fail and leave no amnesty
            // position, while the host player succeeds and the position is saved.
            spawn.getSpec().load(Map.of("neon_cradle_spawn.amnesty.amnesty_required_op_level", 2));
            assertEquals(InteractionResult.FAIL, useAmnestyOrder(guest, zone));
            assertFalse(NeonCradleManager.get(overworld).getAmnestyPositions().contains(zone));
            assertEquals(InteractionResult.SUCCESS, useAmnestyOrder(game.player, zone));
            assertTrue(NeonCradleManager.get(overworld).getAmnestyPositions().contains(zone));
        } finally {
            // Removes the saved position, empties the hand and loads the spec from an empty map
            // again.
            NeonCradleManager.get(overworld).removeAmnestyPosition(zone);
            game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            spawn.getSpec().load(Map.of());
        }
    }

    @Test
    void openDialogueSendsTheSceneToThePlayer() {
        try {
            assertEquals(1, run(overworld, "/lwwww opendialogue eye_hronos"));
            game.tick();
            assertInstanceOf(DialogueScreen.class, game.minecraft.f_91080_);
            game.minecraft.m_91152_(null);
            // An unknown scene still returns 1 but opens no screen.
            assertEquals(1, run(overworld, "/lwwww opendialogue no_such_scene"));
            game.tick();
            assertNull(game.minecraft.f_91080_);
        } finally {
            game.minecraft.m_91152_(null);
        }
    }

    @Test
    void neonCradleStatusReportsThePlayersDimension() {
        assertEquals(1, run(overworld, "/lwwww neoncradlestatus"));
        // The only message must be the status that NeonCradleManager reports for the overworld.
        assertEquals(List.of(NeonCradleManager.get(overworld).getSpawnStatus(overworld)), out);
    }

    @Test
    void neonAffinitySetAndGetStayWithinBounds() {
        AttributeInstance aff = game.player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // The base value is saved and restored in finally.
        double before = aff.m_22115_();
        try {
            assertEquals(1, run(overworld, "/lwwww neonaffinity set Dev -255"));
            assertEquals(-255, aff.m_22135_());
            // get returns the value itself as the command result, here -255.
            assertEquals(-255, run(overworld, "/lwwww neonaffinity get @s"));
            // 256 is rejected with result 0 and one message, and the value stays -255.
            assertEquals(0, run(overworld, "/lwwww neonaffinity set Dev 256"));
            assertEquals(1, out.size());
            assertEquals(-255, aff.m_22135_());
        } finally {
            aff.m_22100_(before);
        }
    }

    @Test
    void secretCacheSetAddAndGetStayWithinOneToHundred() {
        int before = SecretCache.getMax(game.player);
        try {
            assertEquals(1, run(overworld, "/lwwww secretcache set 3"));
            // add returns the new total: 3 + 2 = 5.
            assertEquals(5, run(overworld, "/lwwww secretcache add 2"));
            // 5 + 99 = 104, yet get reads 100, so the sum is capped; this add returns 1 rather
            // than the total.
            assertEquals(1, run(overworld, "/lwwww secretcache add @s 99"));
            assertEquals(100, run(overworld, "/lwwww secretcache get Dev"));
            // set 0 is rejected, and the limit stays 100.
            assertEquals(0, run(overworld, "/lwwww secretcache set 0"));
            assertEquals(100, SecretCache.getMax(game.player));
        } finally {
            SecretCache.setMax(game.player, before);
        }
    }

    @Test
    void timeLockWorksOnlyInsideUniverse41() {
        ServerLevel universe = game.server.m_129880_(ModDimensions.UNIVERSE_41);
        long locked = TimeLockManager.getLockedTime(universe);
        boolean enabled = TimeLockManager.isTimeLockEnabled(universe);
        try {
            // Outside universe 41, set and toggle both return 0.
            assertEquals(0, run(overworld, "/lwwww timelock set day"));
            assertEquals(0, run(overworld, "/lwwww timelock toggle"));
            assertEquals(1, run(universe, "/lwwww timelock set 1234"));
            // The level's time modulo 24000 must be 1234 after set 1234.
            assertEquals(1234, universe.m_46468_() % 24000);
            assertEquals(1, run(universe, "/lwwww timelock toggle"));
            assertFalse(TimeLockManager.isTimeLockEnabled(universe));
            assertEquals(1, run(universe, "/lwwww timelock status"));
        } finally {
            TimeLockManager.setLockedTime(universe, locked);
            TimeLockManager.setTimeLockEnabled(universe, enabled);
        }
    }

    @Test
    void neonErosionStatusAndDebugStage() {
        var erosion = ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == NeonErosionConfig.SPEC).findFirst().orElseThrow();
        int stage = NeonErosionManager.getCurrentStage();
        try {
            // setstage returns 0 before the config enables erosion.
            assertEquals(0, run(overworld, "/lwwww neonerosion setstage 2"));
            // Loading the spec with erosion enabled, then posting Reloading on the mod bus, makes
            // the new value take effect.
            erosion.getSpec().load(Map.of("neon_erosion.enabled", true));
            game.modBus.post(new ModConfigEvent.Reloading(erosion));
            // Stage 5 is rejected and stage 3 accepted.
            assertEquals(0, run(overworld, "/lwwww neonerosion setstage 5"));
            assertEquals(1, run(overworld, "/lwwww neonerosion setstage 3"));
            assertEquals(3, NeonErosionManager.getCurrentStage());
            assertEquals(1, run(overworld, "/lwwww neonerosion status"));
            // The status output must show stage 3 next to "/ §e4".
            assertTrue(out.stream().anyMatch(l -> l.contains("3") && l.contains("/ §e4")), out::toString);
            assertEquals(1, run(overworld, "/lwwww neonerosion mobs"));
            assertTrue(out.stream().anyMatch(l -> l.contains("lwwwwmod:neon_letter")), out::toString);
        } finally {
            // Restores the saved stage, loads the spec from an empty map and posts Loading, after
            // which isEnabled must read false.
            NeonErosionManager.setStage(game.server, stage);
            erosion.getSpec().load(Map.of());
            game.modBus.post(new ModConfigEvent.Loading(erosion));
        }
        assertFalse(NeonErosionConfig.INSTANCE.isEnabled);
    }

    @Test
    void textParticleCommandsCheckTheirText() {
        long before = game.minecraft.f_91061_.particles().stream().filter(TextParticle.class::isInstance).count();
        // The arguments 15 and 16711680 must come back in the message as scale 1.5 and colour
        // #FF0000, and exactly one TextParticle must be added.
        assertEquals(1, run(overworld, "/lwwww textparticle ~ ~1 ~ 15 16711680 \"hello there\""));
        assertTrue(out.get(0).contains("hello there") && out.get(0).contains("#FF0000") && out.get(0).contains("1.5"), out::toString);
        assertEquals(before + 1, game.minecraft.f_91061_.particles().stream().filter(TextParticle.class::isInstance).count());
        assertEquals(1, run(overworld, "/lwwww simpletextparticle preset warning 60000 100 0 hi"));
        assertEquals(1, run(overworld, "/lwwww textparticle lang 60000 100 0 lwwwwmod.text.reaction.boiling"));
        // Empty text is rejected with 0, and lang with a string that is not a key is rejected too.
        assertEquals(0, run(overworld, "/lwwww textparticle 60000 100 0 15 0 \"\""));
        assertEquals(0, run(overworld, "/lwwww simpletextparticle lang preset hint 60000 100 0 \"not a key\""));
    }
}
