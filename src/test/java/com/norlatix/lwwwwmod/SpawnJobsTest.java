// Spawn system jobs: each test moves the player to x = 60000, acts through the game's own paths and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.config.HorrorSpawnConfig;
import com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;
import com.norlatix.lwwwwmod.dimension.Universe41Bootstrap;
import com.norlatix.lwwwwmod.entity.CustomEntity;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.entity.TwistAroundEntity;
import com.norlatix.lwwwwmod.entity.WayfarerEntity;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.util.HunterSpawnManager;
import com.norlatix.lwwwwmod.util.NeonCradleManager;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test runs at x 60000 after the player is moved there. AfterEach removes every other entity
 * within 300 blocks and restores the player's position, health and hand and the level's day time,
 * so tests do not leak state into each other.
 */
class SpawnJobsTest {
    private static final int X = 60000;
    private static HostGame game;
    private static ServerLevel level;
    private static ServerPlayer player;
    /**
     * home, dayTime and health are captured per test in moveThere and written back in moveBack.
     */
    private Vec3 home;
    private long dayTime;
    private float health;

    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
    }

    @BeforeEach
    void moveThere() {
        player = game.player;
        home = player.m_20182_();
        dayTime = level.m_46468_();
        health = player.m_21223_();
        player.m_6021_(X + 0.5, 64, 0.5);
    }

    @AfterEach
    void moveBack() {
        // Every entity in the 600-wide box except the player is removed through
        // EternalEntity.forceRemove.
        around(Entity.class).stream().filter(e -> e != player).forEach(EternalEntity::forceRemove);
        player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        player.m_21153_(health);
        player.m_20095_();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // This undoes the m_20260_(true) set in amnestyOrderAddsAndRemovesZones.
        player.m_20260_(false);
        setDayTime(dayTime);
    }

    /**
     * The box spans 300 blocks each way from X,0 on x and z and the full height from -64 to 320.
     */
    private static <T extends Entity> List<T> around(Class<T> type) {
        return level.m_45976_(type, new AABB(X - 300, -64, -300, X + 300, 320, 300));
    }

    /**
     * Day time is written by reflection. The level's private levelData field is read, then a
     * dayTime field is looked up through getField, which only finds public fields of that object's
     * class. Any reflective failure becomes an IllegalStateException.
     */
    private static void setDayTime(long time) {
        try {
            Field data = Level.class.getDeclaredField("levelData");
            data.setAccessible(true);
            Object d = data.get(level);
            Field f = d.getClass().getField("dayTime");
            f.setAccessible(true);
            f.setLong(d, time);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The condition is checked before each tick and once more at the end. The result is true if it
     * held within maxTicks, so a caller can also assert false to prove something did not happen in
     * that time.
     */
    private static boolean tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) game.tick();
        return done.getAsBoolean();
    }

    /**
     * A fresh NEON_OEDER stack is put in the main hand on each call. It is then used on the top
     * face of the given block, aimed at its center.
     */
    private static InteractionResult useOrder(BlockPos on) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.NEON_OEDER.get()));
        return player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(on), Direction.UP, on, false)));
    }

    @Test
    void amnestyOrderAddsAndRemovesZones() {
        NeonCradleManager manager = NeonCradleManager.get(level);
        BlockPos zone = new BlockPos(X, 63, 0);
        try {
            // The first use must succeed and use up the item. It must also create an amnesty zone
            // that covers the offset 150,0,100 but not 250,0,0.
            assertEquals(InteractionResult.SUCCESS, useOrder(zone));
            assertTrue(player.m_21205_().m_41619_());
            assertTrue(manager.isInAnyAmnestyZone(zone.m_7918_(150, 0, 100)));
            assertFalse(manager.isInAnyAmnestyZone(zone.m_7918_(250, 0, 0)));
            // A second plain use on the same spot must fail. With m_20260_(true) on the player it
            // must succeed, use up the item and remove that position.
            assertEquals(InteractionResult.FAIL, useOrder(zone));
            player.m_20260_(true);
            assertEquals(InteractionResult.SUCCESS, useOrder(zone));
            assertTrue(player.m_21205_().m_41619_());
            assertFalse(manager.getAmnestyPositions().contains(zone));
        } finally {
            manager.removeAmnestyPosition(zone);
        }
    }

    @Test
    void cradleSpawnsAroundTheActivatedPlayerOutsideAmnesty() {
        NeonCradleManager manager = NeonCradleManager.get(level);
        // The manager's state is saved into a tag so finally can load it back and copy the four
        // spawn fields onto the live manager.
        CompoundTag saved = manager.m_7176_(new CompoundTag());
        BlockPos zone = player.m_20183_();
        try {
            // 24000 + 1000 is tick 1000 of day 1.
            setDayTime(24000 + 1000);
            manager.triggerFirstActivation(level, player);
            manager.addAmnestyPosition(zone);
            // With an amnesty zone at the player's own position, no cradle may spawn within 1000
            // ticks. Once the zone is removed, one must spawn within 4000.
            assertFalse(tickUntil(() -> manager.hasSpawnedThisCycle, 1000));
            manager.removeAmnestyPosition(zone);
            assertTrue(tickUntil(() -> manager.hasSpawnedThisCycle, 4000));
            List<NeonCradleEntity> cradles = around(NeonCradleEntity.class);
            assertEquals(1, cradles.size());
            double d = Math.hypot(cradles.get(0).m_20185_() - player.m_20185_(), cradles.get(0).m_20189_() - player.m_20189_());
            // Exactly one cradle must exist, between 40 and 201 blocks away horizontally. The
            // manager must then decline another attempt in the same cycle.
            assertTrue(d >= 40 && d <= 201, "distance " + d);
            assertFalse(manager.shouldAttemptSpawn(level));
        } finally {
            manager.removeAmnestyPosition(zone);
            NeonCradleManager loaded = NeonCradleManager.load(saved);
            manager.hasBeenTriggered = loaded.hasBeenTriggered;
            manager.autoActivatedDay = loaded.autoActivatedDay;
            manager.lastSpawnDay = loaded.lastSpawnDay;
            manager.hasSpawnedThisCycle = loaded.hasSpawnedThisCycle;
            // Calling enable and then forceDisable leaves the hunter manager disabled, whatever
            // the cradle run did to it.
            HunterSpawnManager.get(level).enable();
            HunterSpawnManager.get(level).forceDisable();
        }
    }

    @Test
    void cradleSystemResetPastTheAutoActivationDayStaysOff() {
        NeonCradleManager manager = NeonCradleManager.get(level);
        CompoundTag saved = manager.m_7176_(new CompoundTag());
        // auto_activate is forced on so that the call to shouldAttemptSpawn after the reset could
        // re-trigger the system. Its result is ignored; the test only checks that hasBeenTriggered
        // stays false.
        NeonCradleSpawnConfig.SPEC.load(Map.of("neon_cradle_spawn.auto_activate", true));
        try {
            manager.triggerFirstActivation(level, player);
            manager.resetSystem(player);
            manager.shouldAttemptSpawn(level);
            assertFalse(manager.hasBeenTriggered());
        } finally {
            NeonCradleSpawnConfig.SPEC.load(Map.of());
            NeonCradleManager loaded = NeonCradleManager.load(saved);
            manager.hasBeenTriggered = loaded.hasBeenTriggered;
            manager.autoActivatedDay = loaded.autoActivatedDay;
        }
    }

    @Test
    void hunterArrivesAfterTheWarningOncePerWorld() {
        HunterSpawnManager manager = HunterSpawnManager.get(level);
        NeonCradleEntity cradle = EntityRegister.NEON_CRADLE.get().m_20615_(level);
        // The cradle stands 10 blocks east of the player.
        cradle.m_6021_(X + 10.5, 64, 0.5);
        level.m_7967_(cradle);
        try {
            manager.enable();
            // Once enabled, the warning must start within 5000 ticks. One of the two hunter kinds
            // must then appear within 700 more, after which the manager must not attempt again.
            assertTrue(tickUntil(manager::isWarningActive, 5000));
            assertTrue(tickUntil(() -> !around(HunterKamiyoOrimiEntity.class).isEmpty() || !around(HunterKamishiroOrigaEntity.class).isEmpty(), 700));
            assertFalse(manager.shouldAttempt());
        } finally {
            manager.enable();
            manager.forceDisable();
        }
    }

    @Test
    void horrorAppearsAtNightFarFromOrigin() {
        // 5 * 24000 + 14000 = 134000, tick 14000 of day 5. The config limits horror spawns to the
        // overworld.
        setDayTime(5 * 24000 + 14000);
        HorrorSpawnConfig.SPEC.load(Map.of("horror_spawn.dimensions.spawn_dimensions", List.of("minecraft:overworld")));
        try {
            assertTrue(tickUntil(() -> !around(WayfarerEntity.class).isEmpty() || !around(TwistAroundEntity.class).isEmpty(), 3000));
            Entity horror = around(Entity.class).stream().filter(e -> e instanceof WayfarerEntity || e instanceof TwistAroundEntity).findFirst().orElseThrow();
            double d = Math.hypot(horror.m_20185_() - player.m_20185_(), horror.m_20189_() - player.m_20189_());
            // One of the two horror kinds must appear within 3000 ticks, between 19 and 31 blocks
            // from the player horizontally.
            assertTrue(d >= 19 && d <= 31, "distance " + d);
        } finally {
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            // 10 * 24000 + 1000 = 241000 moves the clock past that night. The 100 ticks run with
            // the player already home before the config is reset.
            setDayTime(10 * 24000 + 1000);
            game.tick(100);
            HorrorSpawnConfig.SPEC.load(Map.of());
        }
    }

    /**
     * Checks 67 by 67 columns around X,0, each at the block just below the WORLD_SURFACE height.
     * It returns true as soon as one matches the compared block.
     */
    private static boolean sculkAround(ServerLevel level) {
        for (int x = X - 33; x <= X + 33; x++)
            for (int z = -33; z <= 33; z++)
                if (level.m_8055_(new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z)).m_60713_(Blocks.f_220855_)) return true;
        return false;
    }

    @Test
    void universe41StrikesLightningAndSpreadsSculkAroundPlayersThere() {
        // An empty ITeleporter keeps all its default methods for the move into UNIVERSE_41. The
        // player is moved back the same way in finally.
        ServerLevel universe = game.server.m_129880_(ModDimensions.UNIVERSE_41);
        player.changeDimension(universe, new ITeleporter() {
        });
        try {
            // The wait for the dimension's bootstrap is not asserted. The player is placed at X
            // only afterwards.
            tickUntil(() -> Universe41Bootstrap.isInitialized(universe), 4000);
            player.m_6021_(X + 0.5, 64, 0.5);
            // Strikes come at random in the dimension's 400-tick spawn rounds, in about 6 rounds of 10.
            assertTrue(tickUntil(() -> !universe.m_45976_(LightningBolt.class, new AABB(X - 33, -64, -33, X + 34, 320, 34)).isEmpty(), 12000));
            // The scan of 4489 columns runs only on ticks where the value is a multiple of 20,
            // which cuts its cost twentyfold over the 12000-tick wait.
            assertTrue(tickUntil(() -> universe.m_46467_() % 20 == 0 && sculkAround(universe), 12000));
        } finally {
            universe.m_45976_(Entity.class, new AABB(X - 300, -64, -300, X + 300, 320, 300)).stream().filter(e -> e != player).forEach(EternalEntity::forceRemove);
            player.changeDimension(level, new ITeleporter() {
            });
            player.m_21219_();
        }
    }

    @Test
    void universe41SendsGroupsOfMobsAtNightOnly() {
        ServerLevel universe = game.server.m_129880_(ModDimensions.UNIVERSE_41);
        // The dimension's time lock and locked time are saved so finally can put both back.
        long locked = TimeLockManager.getLockedTime(universe);
        boolean enabled = TimeLockManager.isTimeLockEnabled(universe);
        AABB area = new AABB(X - 40, -64, -40, X + 41, 320, 41);
        // Counts only mobs of the listed kinds within 40 blocks of X,0.
        Supplier<List<Mob>> group = () -> universe.m_6443_(Mob.class, area,
                m -> m instanceof Bat || m instanceof EnderMan || m instanceof Cat || m instanceof MemoryButterflyEntity || m instanceof CustomEntity);
        player.changeDimension(universe, new ITeleporter() {
        });
        try {
            tickUntil(() -> Universe41Bootstrap.isInitialized(universe), 4000);
            player.m_6021_(X + 0.5, 64, 0.5);
            TimeLockManager.setTimeLockEnabled(universe, true);
            // With time locked at 6000, midday, no group may appear in 2000 ticks.
            TimeLockManager.setLockedTime(universe, 6000);
            assertFalse(tickUntil(() -> !group.get().isEmpty(), 2000));
            // At 18000, midnight, a group must come within 4000 ticks and have at least 4 members.
            TimeLockManager.setLockedTime(universe, 18000);
            assertTrue(tickUntil(() -> !group.get().isEmpty(), 4000));
            assertTrue(group.get().size() >= 4, "group of " + group.get().size());
        } finally {
            universe.m_45976_(Entity.class, new AABB(X - 300, -64, -300, X + 300, 320, 300)).stream().filter(e -> e != player).forEach(EternalEntity::forceRemove);
            TimeLockManager.setLockedTime(universe, locked);
            TimeLockManager.setTimeLockEnabled(universe, enabled);
            player.changeDimension(level, new ITeleporter() {
            });
            player.m_21219_();
        }
    }
}
