// Dimension 41 and worldgen jobs, run in the shared game at x = 10000.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.Portal41Utils;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;
import com.norlatix.lwwwwmod.dimension.Universe41Bootstrap;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.world.feature.FixedNeonPortalPlacer;
import com.norlatix.lwwwwmod.world.gen.Universe41Void;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares one started game, one server and one player, so each test puts back what it
 * changed, in restorePlayer or in a finally block.
 */
class Universe41JobsTest {
    private static final int X = 10000;
    private static HostGame game;
    /**
     * Both levels are looked up once and used by every test; universe is the level the server
     * holds under ModDimensions.UNIVERSE_41.
     */
    private static ServerLevel overworld, universe;

    @BeforeAll
    static void start() {
        // Host.start() runs once for the whole class because this method is static and marked
        // @BeforeAll.
        game = Host.start();
        overworld = game.server.m_129783_();
        universe = game.server.m_129880_(ModDimensions.UNIVERSE_41);
    }

    @AfterEach
    void restorePlayer() {
        // A test that leaves the player in another level is undone first; the teleporter overrides
        // nothing, so the interface's default placement applies.
        if (game.player.m_9236_() != overworld) game.player.changeDimension(overworld, new ITeleporter() {
        });
        // The box spans x 9872 to 10128 and z -128 to 256, so it covers every test spot near X (z
        // 0 to 160) in both levels; each entity the query returns is force-removed so none carries
        // into the next test.
        for (ServerLevel level : List.of(overworld, universe))
            level.m_6249_(game.player, new AABB(X - 128, -64, -128, X + 128, 320, 256), e -> true).forEach(EternalEntity::forceRemove);
        // The player then goes back to 0.5, 64, 0.5, well away from the X area used by the tests.
        game.player.m_6021_(0.5, 64, 0.5);
        game.player.m_21219_();
        game.player.m_21153_(game.player.m_21233_());
    }

    private static void clear(ServerLevel level, BlockPos from, BlockPos to) {
        // Each block of the inclusive box from..to is set to level.groundState(y) for its own
        // height, with flag 3; if from is larger than to on an axis the loop does nothing. For
        // example (X,64,100) to (X+3,64,103) rewrites 16 blocks.
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++)
            for (int y = from.m_123342_(); y <= to.m_123342_(); y++)
                for (int z = from.m_123343_(); z <= to.m_123343_(); z++) level.m_7731_(new BlockPos(x, y, z), level.groundState(y), 3);
    }

    private static void enter41() {
        // The position is set in the overworld before the dimension change, which again uses a
        // teleporter with no overrides.
        game.player.m_6021_(X + 0.5, 64, 0.5);
        game.player.changeDimension(universe, new ITeleporter() {
        });
    }

    private static void tickUntil(int max, BooleanSupplier done) {
        // The condition is checked before each tick, so a condition already true costs no tick,
        // and reaching max simply returns: callers assert the condition afterwards to report a
        // timeout.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) game.tick();
    }

    @Test
    void redPortalTakesThePlayerTo41AndBackAndIsThenSwitchedOff() {
        // The position in spawn is kept so the finally block can restore it after it is set to the
        // portal spot.
        BlockPos at = new BlockPos(X, 64, 0), spawn = overworld.m_220360_();
        overworld.m_8733_(at, 0);
        try {
            // The player is placed inside the red portal block itself, and up to 4000 ticks are
            // allowed for the transfer.
            overworld.m_7731_(at, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
            game.player.m_6021_(X + 0.5, 64, 0.5);
            tickUntil(4000, () -> game.player.m_9236_() == universe);
            assertSame(universe, game.player.m_9236_());
            assertTrue(universe.m_6907_().contains(game.player) && !overworld.m_6907_().contains(game.player));
            assertTrue(Universe41Bootstrap.isInitialized(universe));
            // Arrival is at 2.5, 2.5 in universe, not at the entry portal's X position.
            assertEquals(2.5, game.player.m_20185_());
            assertEquals(2.5, game.player.m_20189_());
            // The client must follow the server: its level key, the local player's position, and
            // the block under the player, which must be non-air and the very same state object as
            // on the server.
            ClientLevel client = game.minecraft.f_91073_;
            assertEquals(ModDimensions.UNIVERSE_41, client.m_46472_());
            assertEquals(game.player.m_20182_(), game.localPlayer.m_20182_());
            BlockPos below = game.player.m_20183_().m_7495_();
            assertFalse(client.m_8055_(below).m_60795_());
            assertSame(universe.m_8055_(below), client.m_8055_(below));

            // A portal at the same coordinates in universe must send the player back within 5
            // ticks, landing at x = X + 0.5 in the overworld.
            universe.m_7731_(at, BlockInit.RED_PORTAL_BLOCK.get().m_49966_(), 3);
            game.player.m_6021_(X + 0.5, 64, 0.5);
            tickUntil(5, () -> game.player.m_9236_() == overworld);
            assertSame(overworld, game.player.m_9236_());
            assertEquals(Level.f_46428_, game.minecraft.f_91073_.m_46472_());
            assertEquals(X + 0.5, game.player.m_20185_());
            // After the return, the overworld portal's ACTIVE property is false, and three more
            // ticks with the player still standing in it must not move the player again.
            assertFalse(overworld.m_8055_(at).m_61143_(RedPortalBlock.ACTIVE));
            game.tick(3);
            assertSame(overworld, game.player.m_9236_());
        } finally {
            // Spawn and both portal blocks are restored even when an assertion fails, since later
            // tests share the game.
            overworld.m_8733_(spawn, 0);
            overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            universe.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void hurtingAVillagerInAWaterFilledCryingObsidianFrameLightsTheRedPortal() {
        BlockPos from = new BlockPos(X, 64, 100), to = new BlockPos(X + 3, 64, 103);
        try {
            // The code lays a 4 by 4 layer: cells with x or z equal to 0 or 3 get f_50723_ as the
            // frame, and the inner 2 by 2 gets f_49990_. For example, (1,2) is inner and (3,1) is
            // frame.
            for (int x = 0; x <= 3; x++)
                for (int z = 0; z <= 3; z++)
                    overworld.m_7731_(from.m_7918_(x, 0, z), (x % 3 == 0 || z % 3 == 0 ? Blocks.f_50723_ : Blocks.f_49990_).m_49966_(), 3);
            // One inner cell is emptied so that the first hit meets an incomplete filling.
            BlockPos dry = from.m_7918_(2, 0, 2);
            overworld.m_7731_(dry, Blocks.f_50016_.m_49966_(), 3);
            Villager villager = EntityType.f_20492_.m_20615_(overworld);
            villager.m_6021_(X + 1.5, 64, 101.5);
            overworld.m_7967_(villager);
            // The villager stands over inner cell (1,1); hurting it while one cell is dry must
            // leave that cell as it was.
            villager.m_6469_(villager.m_269291_().m_269264_(), 1.0F);
            assertTrue(overworld.m_8055_(from.m_7918_(1, 0, 1)).m_60713_(Blocks.f_49990_));
            overworld.m_7731_(dry, Blocks.f_49990_.m_49966_(), 3);
            // With all four inner cells filled again, a second hit must turn each of them into the
            // red portal block.
            villager.m_6469_(villager.m_269291_().m_269264_(), 3.0F);
            for (int x = 1; x <= 2; x++)
                for (int z = 1; z <= 2; z++) assertTrue(overworld.m_8055_(from.m_7918_(x, 0, z)).m_60713_(BlockInit.RED_PORTAL_BLOCK.get()));
        } finally {
            clear(overworld, from, to);
        }
    }

    @Test
    void entering41BuildsTheIslandWithItsReturnPortalAndFlowers() {
        enter41();
        tickUntil(4000, () -> Universe41Bootstrap.isInitialized(universe));
        assertTrue(Universe41Bootstrap.isInitialized(universe));
        // The portal height is read from the level's saved data under universe41_data, which the
        // constructor creates if it is absent.
        int y = universe.m_8895_().m_164861_(Portal41Utils.DimensionData::load, Portal41Utils.DimensionData::new, "universe41_data").getPortalY();
        assertTrue(universe.m_8055_(new BlockPos(1, y, -1)).m_60713_(BlockInit.RED_PORTAL_BLOCK.get()));
        assertTrue(universe.m_8055_(new BlockPos(2, y, 2)).m_60713_(Blocks.f_50723_));
        int flowers = 0;
        // The loop scans the 81 by 81 columns around the origin. It counts a column when its
        // topmost block, one below the WORLD_SURFACE height, is a magic flower; a single flower
        // passes the test.
        for (int x = -40; x <= 40; x++)
            for (int z = -40; z <= 40; z++)
                if (universe.m_8055_(new BlockPos(x, universe.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z)).m_60713_(BlockInit.MAGIC_FLOWER.get())) flowers++;
        assertTrue(flowers > 0);
    }

    @Test
    void timeLockHoldsTheClientsDayTimeIn41() {
        enter41();
        tickUntil(4000, () -> Universe41Bootstrap.isInitialized(universe));
        // The current lock values are saved so the finally block can restore them for later tests.
        long locked = TimeLockManager.getLockedTime(universe);
        boolean enabled = TimeLockManager.isTimeLockEnabled(universe);
        try {
            TimeLockManager.setTimeLockEnabled(universe, true);
            // The command must return 1; after 5 ticks the client, already in universe, must
            // report 1234.
            assertEquals(1, game.command("/lwwww timelock set 1234"));
            game.tick(5);
            ClientLevel client = game.minecraft.f_91073_;
            assertEquals(ModDimensions.UNIVERSE_41, client.m_46472_());
            assertEquals(1234, client.m_6106_().m_6792_());
        } finally {
            TimeLockManager.setLockedTime(universe, locked);
            TimeLockManager.setTimeLockEnabled(universe, enabled);
        }
    }

    @Test
    void deadSpruceFeatureGrowsOnSolidGroundOnly() {
        BlockPos at = new BlockPos(X, 64, 120);
        try {
            // Twenty blocks up there is no ground, so the feature must refuse and leave that block
            // empty; at ground level it succeeds and the 5 blocks from at upward become f_50000_.
            assertFalse(LwwwwMod.DEAD_SPRUCE_FEATURE.get().m_225028_(NoneFeatureConfiguration.f_67816_, overworld, null, overworld.f_46441_, at.m_6630_(20)));
            assertTrue(overworld.m_8055_(at.m_6630_(20)).m_60795_());
            assertTrue(LwwwwMod.DEAD_SPRUCE_FEATURE.get().m_225028_(NoneFeatureConfiguration.f_67816_, overworld, null, overworld.f_46441_, at));
            for (int y = 0; y < 5; y++) assertTrue(overworld.m_8055_(at.m_6630_(y)).m_60713_(Blocks.f_50000_));
        } finally {
            // The cleanup box is 5 by 13 by 5 around the feature's base.
            clear(overworld, at.m_7918_(-2, 0, -2), at.m_7918_(2, 12, 2));
        }
    }

    @Test
    void frigidSeaFloorReplacementReplacesStoneUnderWater() {
        BlockPos water = new BlockPos(X, 50, 160);
        try {
            // A single water block is placed at y 50; the feature runs at that block and must
            // change the block below it to one of the three listed blocks.
            overworld.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
            assertTrue(LwwwwMod.FRIGID_SEA_FLOOR_REPLACEMENT_FEATURE.get().m_225028_(NoneFeatureConfiguration.f_67816_, overworld, null, overworld.f_46441_, water));
            assertTrue(List.of(Blocks.f_152551_, Blocks.f_50379_, Blocks.f_50377_).contains(overworld.m_8055_(water.m_7495_()).m_60734_()));
        } finally {
            clear(overworld, water.m_7495_(), water);
        }
    }

    @Test
    void chunksOf41AreTrimmedToTheVoidRingWhenGenerated() {
        // Only the universe's generator is recognised as universe 41, so the trimming applies to
        // that level alone.
        assertTrue(Universe41Void.isUniverse41(universe.m_7726_().m_8481_()));
        assertFalse(Universe41Void.isUniverse41(overworld.m_7726_().m_8481_()));
        // Chunk 6,0 spans x 96 to 111 and z 0 to 15, so inside and outside are its opposite
        // corners. Trimming must empty (96,0,0) and (96,63,0) but keep f_50069_ at (111,0,15). The
        // overworld keeps f_50069_ at (96,0,0).
        BlockPos inside = new BlockPos(96, 0, 0), outside = new BlockPos(111, 0, 15);
        // Both chunks are requested so they are generated before the checks run.
        universe.m_6325_(6, 0);
        overworld.m_6325_(6, 0);
        assertTrue(universe.m_8055_(inside).m_60795_());
        assertTrue(universe.m_8055_(inside.m_6630_(63)).m_60795_());
        assertTrue(universe.m_8055_(outside).m_60713_(Blocks.f_50069_));
        assertTrue(overworld.m_8055_(inside).m_60713_(Blocks.f_50069_));
    }

    @Test
    void neonPortalPlacerPlacesTheThreeTemplatesOncePerDimension() {
        String dim = "lwwwwmod:41_universe";
        // The portals in universe have already been placed, as its saved flag shows.
        assertTrue(FixedNeonPortalPlacer.PortalGenerationData.get(universe).hasGenerated(dim));
        // A second level under the same key starts without that flag.
        ServerLevel fresh = new ServerLevel(game.server, ModDimensions.UNIVERSE_41, game.server.m_206579_());
        List<BlockPos> bases = List.of(new BlockPos(0, 62, 600), new BlockPos(600, 56, 0), new BlockPos(0, 62, -600));
        try {
            for (ServerLevel level : List.of(fresh, universe)) {
                for (BlockPos p : bases) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                // Each level has its three base spots emptied and a load event posted; the placer
                // must act on fresh only, because universe's flag is already set.
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
            }
            game.tick();
            assertTrue(FixedNeonPortalPlacer.PortalGenerationData.get(fresh).hasGenerated(dim));
            for (BlockPos p : bases) {
                assertTrue(fresh.m_8055_(p).m_60713_(Blocks.f_50222_));
                assertTrue(universe.m_8055_(p).m_60795_());
            }
        } finally {
            // The universe bases go back to their ground state.
            for (BlockPos p : bases) clear(universe, p, p);
        }
    }
}
