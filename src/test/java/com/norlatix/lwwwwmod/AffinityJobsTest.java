// Neon-affinity core jobs: each test acts through the game's own paths at x = 50000 and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;
import com.norlatix.lwwwwmod.client.renderer.hud.NeonDataDisplayClientData;
import com.norlatix.lwwwwmod.client.renderer.hud.NeonPenaltyOverlay;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.penalty.PenaltyWarningManager;
import com.norlatix.lwwwwmod.penalty.PenaltyWarningType;
import com.norlatix.lwwwwmod.util.SecretCache;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * All tests run against one started game. Each spawns what it needs, and cleanUp discards the
 * spawned entities and empties three curio slots. Changes to the shared player beyond those slots
 * are undone by each test's own finally block.
 */
class AffinityJobsTest {
    /**
     * The half block puts spawned entities at the centre of a block on x; z differs per test, from
     * about 0 to 166, to keep tests' entities apart.
     */
    private static final double X = 50000.5;
    private static HostGame game;
    private static ServerLevel level;
    /**
     * Filled by spawn and by tests that collect entities the game created, such as fused mobs,
     * infected zombies and skulls, so cleanUp reaches those too.
     */
    private final List<Entity> spawned = new ArrayList<>();

    /**
     * Host.start boots the game once for the whole class; level is the server's m_129783_ level.
     */
    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
    }

    /**
     * Calls m_146870_ on each recorded entity and empties slot 0 of the head, charm and necklace
     * curio slots, which several tests fill.
     */
    @AfterEach
    void cleanUp() {
        spawned.forEach(Entity::m_146870_);
        for (String slot : new String[] {"head", "charm", "necklace"}) curio(slot).setStackInSlot(0, ItemStack.f_41583_);
    }

    /**
     * Places the entity at (X, 100, dz) with zero rotations, calls m_20242_(true) on it, adds it
     * to the level and records it for cleanup.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double dz) {
        T e = type.m_20615_(level);
        e.m_7678_(X, 100, dz, 0, 0);
        e.m_20242_(true);
        level.m_7967_(e);
        spawned.add(e);
        return e;
    }

    /**
     * Stack handler of the named curio slot; orElseThrow fails the test at once if the player has
     * no curios inventory.
     */
    private static IDynamicStackHandler curio(String slot) {
        return CuriosApi.getCuriosInventory(game.player).orElseThrow().getCurios().get(slot).getStacks();
    }

    private static double value(LivingEntity e, Attribute attribute) {
        return e.m_21051_(attribute).m_22135_();
    }

    /**
     * Writes m_22100_ on the neon affinity attribute; the tests then tick the game so the mod's
     * handlers can react to the change.
     */
    private static void setAffinity(LivingEntity e, double value) {
        e.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(value);
    }

    @Test
    void dataDisplayReportsTheSuppressedLuckPenalty() {
        // Baselines read before any curio is worn, so the later checks measure only what the totem
        // adds: 10 and 1.
        double damage = value(game.player, Attributes.f_22281_), speed = value(game.player, Attributes.f_22283_);
        curio("head").setStackInSlot(0, new ItemStack(ItemInit.NEON_DATA_DISPLAY.get()));
        ItemStack totem = new ItemStack(ItemInit.NEON_TOTEM.get());
        ItemStack held = game.player.m_21205_();
        // The totem goes into the main hand only for its m_41682_ call, and the held stack is then
        // put back, leaving the hand as it was.
        game.player.m_21008_(InteractionHand.MAIN_HAND, totem);
        totem.m_41682_(level, game.player, InteractionHand.MAIN_HAND);
        game.player.m_21008_(InteractionHand.MAIN_HAND, held);
        curio("charm").setStackInSlot(0, totem);
        // After twenty ticks the totem's state must be in place: affinity −20, Attributes.f_22286_
        // at 0, and the display flagging the luck penalty as suppressed with a damage reduction of
        // 20.
        game.tick(20);
        assertEquals(-20, value(game.player, NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        assertEquals(0, value(game.player, Attributes.f_22286_), 1e-6);
        assertEquals(damage + 10, value(game.player, Attributes.f_22281_), 1e-6);
        assertEquals(speed + 1, value(game.player, Attributes.f_22283_), 1e-6);
        assertTrue(NeonDataDisplayClientData.isLuckPenaltySuppressed());
        assertEquals(20, NeonDataDisplayClientData.getDamageReduction());
        // Taking the totem off and ticking again must undo all of it: the flag clears, the
        // reduction drops to 0 and damage is back at its baseline.
        curio("charm").setStackInSlot(0, ItemStack.f_41583_);
        game.tick(20);
        assertFalse(NeonDataDisplayClientData.isLuckPenaltySuppressed());
        assertEquals(0, NeonDataDisplayClientData.getDamageReduction());
        assertEquals(damage, value(game.player, Attributes.f_22281_), 1e-6);
    }

    @Test
    void affinityScalesAMobsStatsAndHealsItOnARise() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        Attribute[] stats = {Attributes.f_22276_, Attributes.f_22284_, Attributes.f_22285_};
        double[] base = new double[3];
        for (int i = 0; i < 3; i++) base[i] = value(mob, stats[i]);
        float health = mob.m_21223_();
        // Raising affinity from 0 to 4 must, within two ticks, add 20, 4 and 4 to the three stats
        // and heal the mob by 5 points.
        setAffinity(mob, 4);
        game.tick(2);
        assertEquals(base[0] + 20, value(mob, stats[0]), 1e-6);
        assertEquals(base[1] + 4, value(mob, stats[1]), 1e-6);
        assertEquals(base[2] + 4, value(mob, stats[2]), 1e-6);
        assertEquals(health + 5, mob.m_21223_(), 1e-4);
        // A negative affinity gives no bonus at all: every stat returns to its base value instead
        // of falling below it.
        setAffinity(mob, -3);
        game.tick();
        for (int i = 0; i < 3; i++) assertEquals(base[i], value(mob, stats[i]), 1e-6);
    }

    @Test
    void positiveMobsSpareEachOtherAndCreativePlayers() {
        Mob a = spawn(EntityType.f_20501_, 0);
        Mob b = spawn(EntityType.f_20501_, 2);
        setAffinity(a, 1);
        setAffinity(b, 1);
        // a is aimed at b directly. With both at affinity 1, a's hit must be refused (m_6469_
        // returns false), and two ticks later a must have no target while b is still at full
        // health.
        a.m_6710_(b);
        assertFalse(b.m_6469_(level.m_269111_().m_269333_(a), 3));
        game.tick(2);
        assertNull(a.m_5448_());
        assertEquals(b.m_21233_(), b.m_21223_(), 1e-4);
        // Dropping b alone to affinity 0 is enough for the same hit to land.
        setAffinity(b, 0);
        assertTrue(b.m_6469_(level.m_269111_().m_269333_(a), 3));
        Vec3 pos = game.player.m_20182_();
        // The player is moved near the mobs at z = 10 and accepted as a target in survival; its
        // old position is restored in finally.
        game.player.m_6034_(X, 100, 10);
        a.m_6710_(game.player);
        assertEquals(game.player, a.m_5448_());
        assertEquals(1, game.command("/gamemode creative"));
        try {
            game.tick(); // a's tick count is 2 here, so its own 5-tick validity check does not run
            assertNull(a.m_5448_());
            // In creative, setting the target again is rejected at once, not merely cleared on a
            // later tick.
            a.m_6710_(game.player);
            assertNull(a.m_5448_());
        } finally {
            game.player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            assertEquals(1, game.command("/gamemode survival"));
        }
    }

    @Test
    void aVanillaMobWithAffinityDiesTheNeonWay() {
        Mob neon = spawn(EntityType.f_20501_, 0);
        Mob plain = spawn(EntityType.f_20501_, 3);
        setAffinity(neon, 1);
        List<LivingEntity> dropped = new ArrayList<>();
        // Collects the entity of each LivingDropsEvent in firing order, so the list shows which
        // deaths produced drops.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDropsEvent.class, e -> dropped.add(e.getEntity()));
        Vec3 pos = game.player.m_20182_();
        // The player stands at z = 10 during both kills and is put back before the assertions.
        game.player.m_6034_(X, 100, 10);
        // Both mobs take 100 from the same source. The neon one must end removed with reason
        // KILLED, both must fire drops in this order, and the player must earn the neon_double
        // advancement.
        for (Mob m : new Mob[] {neon, plain}) m.m_6469_(level.m_269111_().m_269264_(), 100);
        game.player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        assertEquals(Entity.RemovalReason.KILLED, neon.m_146911_());
        assertEquals(List.of(neon, plain), dropped);
        Advancement neonDouble = game.server.m_129889_().m_136041_(new ResourceLocation("lwwwwmod", "neon_double"));
        assertTrue(game.player.m_8960_().m_135996_(neonDouble).m_8193_());
        // The plain mob died as well, but m_213877_ must still be false for it at this point,
        // unlike the neon one.
        assertFalse(plain.m_213877_());
        Mob glitched = spawn(EntityType.f_20501_, 8);
        // A mob with no affinity but under NEON_GLITCH (200 ticks, amplifier 0) must, after its
        // death and one tick, be removed and leave exactly one neon infected zombie within 2
        // blocks of its box.
        glitched.m_7292_(new MobEffectInstance(EffectInit.NEON_GLITCH.get(), 200, 0));
        glitched.m_6469_(level.m_269111_().m_269264_(), 100);
        game.tick();
        assertTrue(glitched.m_213877_());
        List<Entity> infected = level.m_6443_(Entity.class, glitched.m_20191_().m_82400_(2), e -> e.m_6095_() == EntityRegister.NEON_INFECTED_ZOMBIE.get());
        // Added to spawned before the count check, so cleanup still discards them if the assertion
        // fails.
        spawned.addAll(infected);
        assertEquals(1, infected.size());
    }

    @Test
    void neonVanillaMobsFuse() {
        // A blaze with a snow golem near z = 0, and a group of three mobs around z = 20, all at
        // affinity 1, must each vanish within five ticks.
        Mob[] fireIce = {spawn(EntityType.f_20551_, 0), spawn(EntityType.f_20528_, 2)};
        Mob[] puppet = {spawn(EntityType.f_20566_, 17), spawn(EntityType.f_20460_, 20), spawn(EntityType.f_20566_, 23)};
        for (Mob[] group : new Mob[][] {fireIce, puppet}) for (Mob m : group) setAffinity(m, 1);
        game.tick(5);
        for (Mob[] group : new Mob[][] {fireIce, puppet}) for (Mob m : group) assertTrue(m.m_213877_());
        for (EntityType<?> fused : List.of(EntityRegister.NEON_FIRE_ICE.get(), EntityRegister.NEON_PUPPET_ENTITY.get())) {
            // One box covers both groups (z from −4 to 24, y 96 to 104), so each fused type must
            // be found exactly once across the two.
            List<Entity> found = level.m_6443_(Entity.class, new AABB(X - 4, 96, -4, X + 4, 104, 24), e -> e.m_6095_() == fused);
            spawned.addAll(found);
            assertEquals(1, found.size());
        }
    }

    @Test
    void aNeonCreeperFusesWithABeehivePlacedAfterItsSearch() {
        Mob creeper = spawn(EntityType.f_20558_, 40);
        setAffinity(creeper, 1);
        game.tick(21); // the first search has indexed the creeper's chunk, with no hive in it yet
        BlockPos ground = new BlockPos(50002, 63, 40);
        ItemStack held = game.player.m_21205_();
        // A throwaway BlockItem of Blocks.f_50717_ is used on the top face of the ground at
        // (50002, 63, 40), the same path a real click takes; the held item is restored afterwards.
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new BlockItem(Blocks.f_50717_, new Item.Properties())));
        game.player.m_21205_().m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        game.player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Allows up to 100 ticks for the creeper to find the new hive; the loop stops early once
        // the creeper is removed.
        for (int i = 0; i < 100 && !creeper.m_213877_(); i++) game.tick();
        // The spot above the ground, where the block went, must be air again (m_60795_), and
        // exactly one help entity must be within 2 blocks of it.
        assertTrue(level.m_8055_(ground.m_7494_()).m_60795_());
        List<Entity> help = level.m_6443_(Entity.class, new AABB(ground).m_82400_(2), e -> e.m_6095_() == EntityRegister.NEON_HELP_ENTITY.get());
        spawned.addAll(help);
        assertEquals(1, help.size());
    }

    @Test
    void secretCacheCapsWornCachesUntilTheFruitRaisesIt() {
        // With the limit at 1, the badge in charm uses it up, so a totem put in necklace is
        // refused and the slot stays empty.
        curio("charm").setStackInSlot(0, new ItemStack(ItemInit.NEON_BADGE.get()));
        curio("necklace").setStackInSlot(0, new ItemStack(ItemInit.NEON_TOTEM.get()));
        assertTrue(curio("necklace").getStackInSlot(0).m_41619_());
        try {
            // m_41671_ on the forbidden fruit raises the limit to 2, after which the same totem
            // stays in the slot.
            new ItemStack(ItemInit.FORBIDDEN_FRUIT.get()).m_41671_(level, game.player);
            assertEquals(2, SecretCache.getMax(game.player));
            curio("necklace").setStackInSlot(0, new ItemStack(ItemInit.NEON_TOTEM.get()));
            assertFalse(curio("necklace").getStackInSlot(0).m_41619_());
        } finally {
            // Sets the limit back to 1 whatever the outcome, since later tests share the player.
            assertEquals(1, game.command("/lwwww secretcache set 1"));
        }
    }

    @Test
    void aDeadPlayerRespawnsAtTheSpawnKeepingWarningsAndTheCacheLimit() {
        ServerPlayer dead = game.player;
        // A limit of 3, an ENTITY_STARE warning and affinity 5 are set before death, so the test
        // can check which of them survive the respawn.
        dead.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get()).m_22100_(3);
        PenaltyWarningManager.markWarned(dead, PenaltyWarningType.ENTITY_STARE);
        setAffinity(dead, 5);
        game.tick();
        // Affinity 5 must raise max health above 20 before the kill, so the check after respawn
        // has a bonus to lose.
        assertTrue(dead.m_21233_() > 20);
        dead.m_6469_(dead.m_269291_().m_269264_(), 1000);
        game.tick();
        // After the respawn tick, game.player refers to a new player object, distinct from dead.
        ServerPlayer born = game.player;
        try {
            assertTrue(dead.m_213877_() && born.m_6084_());
            assertEquals(List.of(born), game.server.m_6846_().m_11314_());
            BlockPos spawn = level.m_220360_();
            // The respawn lands on the level's spawn point, centred on x and z, and the
            // client-side player must report that same position.
            assertEquals(new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5), born.m_20182_());
            assertEquals(born.m_20182_(), game.localPlayer.m_20182_());
            // The cache limit and the warning carry over. One more tick then shows max health and
            // health back at 20, so affinity's health bonus does not carry over.
            assertEquals(3, SecretCache.getMax(born));
            assertTrue(PenaltyWarningManager.hasBeenWarned(born, PenaltyWarningType.ENTITY_STARE));
            game.tick();
            assertEquals(20, born.m_21233_(), 1e-6);
            assertEquals(20, born.m_21223_(), 1e-6);
        } finally {
            // Cleans up on born, the player that later tests receive.
            PenaltyWarningManager.resetAllWarnings(born);
            assertEquals(1, game.command("/lwwww secretcache set 1"));
        }
    }

    @Test
    void staringAtTwistAroundWarnsThenPenalisesUntilABiscuit() {
        ServerPlayer player = game.player;
        Vec3 pos = player.m_20182_();
        // The twist-around entity sits 6 blocks along +z from where the player is placed; both are
        // at height 100, and yaw 0 leaves the player facing it.
        spawn(EntityRegister.TWIST_AROUND.get(), 6);
        player.m_20242_(true);
        player.m_7678_(X, 100, 0, 0, 0);
        player.m_20256_(Vec3.f_82478_);
        try {
            // Sixty ticks of staring must produce the warning, and 130 more must apply the
            // penalty: affinity −50 with the penalty overlay shown.
            game.tick(60);
            assertTrue(PenaltyWarningManager.hasBeenWarned(player, PenaltyWarningType.ENTITY_STARE));
            game.tick(130);
            assertEquals(-50, value(player, NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
            assertTrue(NeonPenaltyOverlay.hasPenalty());
            // A neon biscuit resets affinity to 0 at once, but the overlay clears only after the
            // next tick.
            new ItemStack(ItemInit.NEON_BISCUIT.get()).m_41671_(level, player);
            assertEquals(0, value(player, NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
            game.tick();
            assertFalse(NeonPenaltyOverlay.hasPenalty());
        } finally {
            // Restores warnings, m_21219_, the m_20242_ flag, motion and position of the shared
            // player.
            PenaltyWarningManager.resetAllWarnings(player);
            player.m_21219_();
            player.m_20242_(false);
            player.m_20256_(Vec3.f_82478_);
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    @Test
    void aNeonSnowGolemsSnowballFreezesButSparesNeonMobs() {
        Mob golem = spawn(EntityType.f_20528_, -3);
        setAffinity(golem, 1);
        // Two mobs near z = 3: the first stays plain, the second is moved to X + 10 and given
        // affinity 1.
        Mob[] targets = {spawn(EntityType.f_20501_, 3), spawn(EntityType.f_20501_, 3)};
        targets[1].m_7678_(X + 10, 100, 3, 0, 0);
        setAffinity(targets[1], 1);
        for (Mob target : targets) {
            // Each snowball belongs to the golem and starts at its target's x, height 101 and z =
            // 1, moving 1 per tick along z, so it reaches z = 3 within the three ticks allowed.
            Snowball ball = new Snowball(level, golem);
            ball.m_7678_(target.m_20185_(), 101, 1, 0, 0);
            ball.m_20334_(0, 0, 1);
            level.m_7967_(ball);
            spawned.add(ball);
            game.tick(3);
        }
        // The plain target must read 300 from m_146888_ and have lost health; the neon one must
        // read 0 and still have full health.
        assertEquals(300, targets[0].m_146888_());
        assertTrue(targets[0].m_21223_() < targets[0].m_21233_());
        assertEquals(0, targets[1].m_146888_());
        assertEquals(targets[1].m_21233_(), targets[1].m_21223_(), 1e-4);
    }

    @Test
    void aNeonBlazesFireballSetsNoFireWhereAPlainBlazesDoes() {
        // Runs twice: affinity 0 at z = 20, then affinity 1 at z = 24, each over its own freshly
        // set floor block at y = 90.
        for (int affinity = 0; affinity < 2; affinity++) {
            Mob blaze = spawn(EntityType.f_20551_, 20 + 4 * affinity);
            setAffinity(blaze, affinity);
            BlockPos floor = BlockPos.m_274561_(X, 90, blaze.m_20189_());
            level.m_46597_(floor, Blocks.f_50069_.m_49966_());
            // The fireball is aimed straight down from y = 94 and ticked until it is gone or 100
            // ticks have passed.
            SmallFireball ball = new SmallFireball(level, blaze, 0, -1, 0);
            ball.m_7678_(X, 94, blaze.m_20189_(), 0, 0);
            level.m_7967_(ball);
            spawned.add(ball);
            for (int i = 0; i < 100 && ball.m_6084_(); i++) game.tick(1);
            // Fire (Blocks.f_50083_) must appear on the floor only for the plain blaze; both
            // blocks are then set to Blocks.f_50016_ so the second run starts the same way.
            assertEquals(affinity == 0, level.m_8055_(floor.m_7494_()).m_60713_(Blocks.f_50083_));
            level.m_46597_(floor.m_7494_(), Blocks.f_50016_.m_49966_());
            level.m_46597_(floor, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void aNeonWardenIsNotAngeredByANeonPlayerWhereAPlainOneIs() {
        // Wardens at z = 40 (plain) and z = 46 (affinity 1), with the affinity-1 player placed
        // between them at z = 43, 3 blocks from each.
        Warden[] wardens = {spawn(EntityType.f_217015_, 40), spawn(EntityType.f_217015_, 46)};
        setAffinity(wardens[1], 1);
        ServerPlayer player = game.player;
        Vec3 pos = player.m_20182_();
        setAffinity(player, 1);
        player.m_20242_(true);
        player.m_7678_(X, 100, 43, 0, 0);
        player.m_20256_(Vec3.f_82478_);
        try {
            // Allows up to 300 ticks for the plain warden to target the player; by then the neon
            // one must have no target and return 0 from m_219448_ for the player.
            for (int i = 0; i < 300 && wardens[0].m_5448_() == null; i++) game.tick(1);
            assertEquals(player, wardens[0].m_5448_());
            assertNull(wardens[1].m_5448_());
            assertEquals(0, wardens[1].m_219448_(player));
        } finally {
            setAffinity(player, 0);
            player.m_21219_();
            player.m_20242_(false);
            player.m_20256_(Vec3.f_82478_);
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    @Test
    void aNeonWitherWithoutATargetFiresNoRandomSkullsWhereAPlainOneDoes() {
        // A plain wither at z = 60 and an affinity-1 wither at z = 100, neither given a target.
        Mob plain = spawn(EntityType.f_20496_, 60);
        setAffinity(spawn(EntityType.f_20496_, 100), 1);
        List<WitherSkull> skulls = List.of();
        // Ticks at most 60 times, stopping once any wither skull appears in a box covering both;
        // every skull found must be owned (m_19749_) by the plain wither.
        for (int i = 0; i < 60 && skulls.isEmpty(); i++) {
            game.tick(1);
            skulls = level.m_6443_(WitherSkull.class, new AABB(X - 40, 60, 30, X + 40, 140, 130), s -> true);
        }
        spawned.addAll(skulls);
        assertFalse(skulls.isEmpty());
        assertTrue(skulls.stream().allMatch(s -> s.m_19749_() == plain));
    }

    @Test
    void aNeonBeeOutlivesItsStingBy500TicksThenDiesLikeAPlainOne() {
        List<Bee> bees = new ArrayList<>();
        // Seven bees from z = 140 to 164, the first plain and the rest at affinity 1. Each must
        // succeed with m_7327_ against an entity spawned 2 blocks beyond it.
        for (int i = 0; i < 7; i++) {
            Bee bee = spawn(EntityType.f_20550_, 140 + 4 * i);
            setAffinity(bee, i == 0 ? 0 : 1);
            assertTrue(bee.m_7327_(spawn(EntityType.f_20492_, 142 + 4 * i)));
            bees.add(bee);
        }
        List<Bee> neon = bees.subList(1, 7);
        // After 500 ticks every neon bee must be alive. After 700 more the plain bee must be dead
        // while at least one neon bee lives, and after a further 500 no neon bee may be alive.
        game.tick(500);
        assertTrue(neon.stream().allMatch(Bee::m_6084_));
        game.tick(700);
        assertFalse(bees.get(0).m_6084_());
        assertTrue(neon.stream().anyMatch(Bee::m_6084_));
        game.tick(500);
        assertTrue(neon.stream().noneMatch(Bee::m_6084_));
    }
}
