// Infection and erosion jobs driven through the shared host.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.entity.NeonSlimeHelper;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionManager;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionSavedData;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InfectionJobsTest {
    /**
     * X moves this area far along the x axis so it stays apart from other classes running on the
     * same host. Y is the standing height, and the floor lies one block below it at Y - 1.
     */
    private static final int X = 70100, Y = 80;
    /**
     * game and level are static because start runs once per class and every test shares the host's
     * server and player.
     */
    private static HostGame game;
    private static ServerLevel level;
    /**
     * Holds each entity a test spawned through spawn, so clear can remove it after the test even
     * if it has left area.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        // The host has to be started before level is read, and level has to be set before the
        // floor can be laid.
        game = Host.start();
        level = game.server.m_129783_();
        // Lays the floor before any test runs, so every spawn at height Y lands on a solid
        // surface.
        floor(Blocks.f_50069_);
    }

    @AfterAll
    static void removeFloor() {
        // Puts the second block back over the same 31 by 31 square once all tests are done, so
        // this floor does not stay in the shared world.
        floor(Blocks.f_50016_);
    }

    private static void floor(Block block) {
        // Covers x and z from -15 to 15 around (X, 0), which is 961 columns, at one height only, Y
        // - 1.
        for (int x = -15; x <= 15; x++) for (int z = -15; z <= 15; z++) level.m_46597_(new BlockPos(X + x, Y - 1, z), block.m_49966_());
    }

    @AfterEach
    void clear() {
        // Sweeps every non-player entity in area, not only the listed ones, because splits,
        // conversions, projectiles and babies are created by the game and never enter spawned.
        // Players are kept because the host's player is shared by all tests.
        for (Entity e : level.m_6443_(Entity.class, area(), e -> !(e instanceof Player))) EternalEntity.forceRemove(e);
        // Also calls m_146870_ on each listed entity, which reaches those that walked outside area
        // before the sweep.
        spawned.forEach(Entity::m_146870_);
    }

    private static AABB area() {
        // Reaches one block beyond the floor on each side (±16 in x and z) and 16 blocks above and
        // below Y.
        return new AABB(X - 16, Y - 16, -16, X + 16, Y + 16, 16);
    }

    private <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        T e = type.m_20615_(level);
        // Places the entity at (X + dx, Y, dz) with both rotations 0. z is not offset, because the
        // floor is centred on z = 0.
        e.m_7678_(X + dx, Y, dz, 0, 0);
        level.m_7967_(e);
        spawned.add(e);
        return e;
    }

    private static int count(EntityType<?> type) {
        // Counts only entities of exactly this type inside area for which m_6084_ is true, so an
        // entity of a subtype or one outside the box is left out.
        return level.m_6443_(Entity.class, area(), e -> e.m_6095_() == type && e.m_6084_()).size();
    }

    private static void kill(LivingEntity e) {
        // The amount of 10000 is far above any health in these tests. The damage source is built
        // from game.player.
        e.m_6469_(e.m_269291_().m_269075_(game.player), 10000);
        // Runs 21 ticks before returning, so callers count whatever the death has left behind only
        // after those ticks have passed.
        game.tick(21);
    }

    private static void affinity(LivingEntity e, double value) {
        // Writes the value with m_22100_ on the neon affinity attribute instance, replacing
        // whatever value was there before.
        e.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(value);
    }

    @Test
    void infectedSlimesHurtByContactSpareEachOtherAndSplit() {
        // The three slimes stand within half a block of one another, and the zombie at (0.3, 0.3)
        // sits among them, so all four start out touching.
        var large = spawn(EntityRegister.NEON_INFECTED_SLIME_LARGE.get(), 0, 0);
        var medium = spawn(EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get(), 0.5, 0);
        var small = spawn(EntityRegister.NEON_INFECTED_SLIME_SMALL.get(), 0, 0.5);
        var zombie = spawn(EntityType.f_20501_, 0.3, 0.3);
        assertTrue(NeonSlimeHelper.isInfectedSlime(large) && NeonSlimeHelper.isInfectedSlime(medium) && NeonSlimeHelper.isInfectedSlime(small));
        // A single tick is all the contact gets before the zombie's health is checked.
        game.tick();
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        // Each slime must still be at full health after touching the other two.
        for (Mob slime : List.of(large, medium, small)) assertEquals(slime.m_21233_(), slime.m_21223_());
        // The zombie, medium and small slime are removed first, so the counts that follow see only
        // entities that came from the large slime and its children.
        zombie.m_146870_();
        medium.m_146870_();
        small.m_146870_();
        kill(large);
        int mediums = count(EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get());
        // The check allows between 2 and 4 mediums, both ends included.
        assertTrue(mediums >= 2 && mediums <= 4, "mediums " + mediums);
        // Kills only the first medium found, so the smalls counted next come from that one death.
        // The other mediums stay alive but are of a different type.
        kill(level.m_6443_(LivingEntity.class, area(), e -> e.m_6095_() == EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get()).get(0));
        int smalls = count(EntityRegister.NEON_INFECTED_SLIME_SMALL.get());
        assertTrue(smalls >= 2 && smalls <= 4, "smalls " + smalls);
    }

    @Test
    void vanillaMobWithAffinityBecomesItsInfectedVariantOnDeath() {
        // The five targets stand 3 blocks apart, so each conversion can be told from the others.
        var zombie = spawn(EntityType.f_20501_, 0, 0);
        var skeleton = spawn(EntityType.f_20524_, 3, 0);
        var creeper = spawn(EntityType.f_20558_, -3, 0);
        var plain = spawn(EntityType.f_20501_, 0, 3);
        var slime = spawn(EntityType.f_20526_, 0, -3);
        // Rewrites the Size entry in the slime's saved data and loads the data back in, so the
        // slime is killed at that size. The test then expects exactly one infected medium slime
        // from it.
        CompoundTag tag = slime.m_20240_(new CompoundTag());
        tag.m_128405_("Size", 1);
        slime.m_20258_(tag);
        var baby = spawn(EntityType.f_20501_, 3, 3);
        baby.m_6863_(true);
        // The baby is given affinity 1 like the adults, but it is checked right after the hit,
        // without the kill helper's 21 ticks.
        affinity(baby, 1);
        baby.m_6469_(baby.m_269291_().m_269075_(game.player), 10000);
        // Counted where it died, at once: babies of other tests stroll through the area.
        assertEquals(1, level.m_6443_(Entity.class, baby.m_20191_(), e -> e.m_6095_() == EntityRegister.NEON_INFECTED_BABY_ZOMBIE.get()).size());
        // plain gets no affinity. Since exactly one infected zombie is expected, plain's death
        // must not convert it.
        for (LivingEntity e : List.of(zombie, skeleton, creeper, slime)) affinity(e, 1);
        // Each kill runs 21 ticks, so the five kills take 105 ticks in all.
        for (LivingEntity e : List.of(zombie, skeleton, creeper, plain, slime)) kill(e);
        assertEquals(1, count(EntityRegister.NEON_INFECTED_ZOMBIE.get()));
        assertEquals(1, count(EntityRegister.NEON_INFECTED_SKELETON.get()));
        assertEquals(1, count(EntityRegister.NEON_INFECTED_CREEPER.get()));
        assertEquals(1, count(EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get()));
    }

    @Test
    void infectedMobsAttackWithTheirProjectilesAndSpread() {
        var villager = spawn(EntityType.f_20492_, 6, 0);
        var zombie = spawn(EntityRegister.NEON_INFECTED_ZOMBIE.get(), 0, 0);
        affinity(zombie, 1);
        // The infected zombie is aimed at a villager 6 blocks away. Babies counted later are
        // expected to come from this attack.
        zombie.m_6710_(villager);
        // The skeleton and the two slimes each get their own f_20460_ target 5 or 6 blocks away.
        // This keeps the three kinds of projectile from competing for a single target.
        spawn(EntityRegister.NEON_INFECTED_SKELETON.get(), -8, 0).m_6710_(spawn(EntityType.f_20460_, -14, 0));
        spawn(EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get(), 0, 8).m_6710_(spawn(EntityType.f_20460_, 0, 13));
        spawn(EntityRegister.NEON_INFECTED_SLIME_LARGE.get(), 0, -8).m_6710_(spawn(EntityType.f_20460_, 0, -13));
        var creeper = spawn(EntityRegister.NEON_INFECTED_CREEPER.get(), 12, -12);
        var victim = spawn(EntityType.f_20492_, 13.5, -12);
        // On the ground below the floor: more than 4 blocks under the golems, which its own target goals would else pick at random.
        creeper.m_6034_(X + 12, Y - 16, -12);
        victim.m_6034_(X + 13.5, Y - 16, -12);
        creeper.m_6710_(victim);
        List<EntityType<?>> shots = List.of(EntityRegister.WIND_SPIRIT_ARROW.get(), EntityRegister.LIGHT_ENERGY_RAY.get(), EntityRegister.RADIANT_MISSILE.get());
        // seen[k] keeps the largest number of shots of type k that were alive at any one tick.
        int[] seen = new int[shots.size()];
        int babies = 0;
        boolean blasted = false;
        // Babies are counted as they appear: they stroll off the floor and out of the area afterwards.
        for (int i = 0; i < 600 && !(blasted && babies >= 1 && Arrays.stream(seen).allMatch(n -> n >= 1)); i++) {
            game.tick();
            // Math.max keeps earlier sightings, because projectiles disappear after they hit.
            for (int k = 0; k < seen.length; k++) seen[k] = Math.max(seen[k], count(shots.get(k)));
            babies = Math.max(babies, count(EntityRegister.NEON_INFECTED_BABY_ZOMBIE.get()));
            // Latches to true the first time the victim's m_21188_ returns the creeper, and stays
            // true on later ticks.
            blasted |= victim.m_21188_() == creeper;
        }
        assertTrue(babies >= 1);
        assertTrue(blasted);
        for (int k = 0; k < seen.length; k++) assertTrue(seen[k] >= 1, shots.get(k).toString());
    }

    @Test
    void neonVirusHurtsUntilAffinityAndExplodesOnDeath() {
        var sick = spawn(EntityType.f_20492_, 0, 0);
        // cured stands 6 blocks away, and bystander stands 1.5 blocks from sick, close enough to
        // be caught when sick dies.
        var cured = spawn(EntityType.f_20492_, 6, 0);
        var bystander = spawn(EntityType.f_20492_, 1.5, 0);
        affinity(cured, 1);
        // Only sick and cured get the effect, for 1200 ticks. The bystander never gets it.
        for (LivingEntity e : List.of(sick, cured)) e.m_7292_(new MobEffectInstance(EffectInit.NEON_VIRUS.get(), 1200));
        game.tick(15);
        // After 15 ticks, sick must be exactly 2 below its maximum health.
        assertEquals(sick.m_21233_() - 2, sick.m_21223_());
        assertFalse(cured.m_21023_(EffectInit.NEON_VIRUS.get()));
        assertEquals(cured.m_21233_(), cured.m_21223_());
        // The bystander is still untouched while sick is alive, so any damage found at the end can
        // only come from sick's death.
        assertEquals(bystander.m_21233_(), bystander.m_21223_());
        kill(sick);
        assertTrue(bystander.m_21223_() < bystander.m_21233_());
    }

    @Test
    void erosionSpawnerSpawnsOnGGrassWithStageAffinity() {
        NeonErosionConfig cfg = NeonErosionConfig.INSTANCE;
        // Gets the saved data stored under DATA_NAME, or makes a new one if none exists. The test
        // then changes its fields directly.
        NeonErosionSavedData data = level.m_8895_().m_164861_(NeonErosionSavedData::load, NeonErosionSavedData::new, NeonErosionSavedData.DATA_NAME);
        // The enabled flag, stage and progress are saved here so the finally block can put them
        // back for later tests.
        boolean enabled = cfg.isEnabled;
        int stage = data.currentStage, progress = data.currentStageProgress;
        var home = game.player.m_20182_();
        AABB field = new AABB(X + 4, 60, 4, X + 60, 90, 60);
        List<Entity> found = List.of();
        try {
            cfg.isEnabled = true;
            // Stage 4 is the stage whose spawns must come out with a neon affinity base of 2, as
            // the final loop checks.
            data.currentStage = 4;
            // Calls the start handler by hand, so the manager runs again after isEnabled and
            // currentStage have been changed. The finally block does the same after restoring
            // them.
            NeonErosionManager.onServerStarted(new ServerStartedEvent(game.server));
            game.player.m_6021_(X + 0.5, 64, 0.5);
            // Covers a 48 by 48 square, x and z from 8 to 55, with G grass at height 63. The
            // player stands 8 blocks away from its nearest corner.
            for (int x = 8; x < 56; x++) for (int z = 8; z < 56; z++) level.m_46597_(new BlockPos(X + x, 63, z), BlockInit.G_GRASS_BLOCK.get().m_49966_());
            // Tries at most 10 rounds of 80 ticks, 800 ticks in all, and stops at the first round
            // that finds a living entity inside field.
            for (int i = 0; i < 10 && found.isEmpty(); i++) {
                game.tick(80);
                found = level.m_6443_(Entity.class, field, e -> e instanceof LivingEntity);
            }
            assertFalse(found.isEmpty());
            for (Entity e : found) assertEquals(2, ((LivingEntity) e).m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_(), e.toString());
        } finally {
            found.forEach(Entity::m_146870_);
            // Puts f_50440_ over the square rather than the blocks that were there before.
            for (int x = 8; x < 56; x++) for (int z = 8; z < 56; z++) level.m_46597_(new BlockPos(X + x, 63, z), Blocks.f_50440_.m_49966_());
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            cfg.isEnabled = enabled;
            data.currentStage = stage;
            data.currentStageProgress = progress;
            // Calls the start handler once more, so the manager is running with the restored flag
            // and stage.
            NeonErosionManager.onServerStarted(new ServerStartedEvent(game.server));
        }
    }
}
