// Effect and combat jobs: each test acts through the game's own paths at x = 50000 and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.api.IDisorderEntity;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.area.BoilingAreaManager;
import com.norlatix.lwwwwmod.area.ResonanceAreaManager;
import com.norlatix.lwwwwmod.area.WaterVaporAreaManager;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.effect.ElectricalErosionScarsEffect;
import com.norlatix.lwwwwmod.effect.ThunderPoisonEffect;
import com.norlatix.lwwwwmod.enchantment.StaticChargeEnchantment;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.init.DamageTypeInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.EnchantmentInit;
import java.beans.Expression;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod's status effects, element reactions and combat rules through a running server. A
 * host game is started once, and each test spawns zombies or mod mobs near x = 50000.5, applies
 * effects or damage through the helpers, then checks health, attributes, effects and the area
 * managers. Every entity made through spawn goes into the spawned list, so the per-test cleanup
 * force-removes it and clears the resonance, vapour and boiling areas. Letters and lightning bolts
 * found during a test are added to the same list for the same reason. Tests that borrow the game's
 * player restore its effects, position, health and dimension in finally blocks.
 */
class EffectJobsTest {
    /**
     * The .5 puts each spawn in the middle of a block.
     */
    private static final double X = 50000.5;
    private static HostGame game;
    private static ServerLevel level;
    /**
     * JUnit makes a new instance per test method by default, so this list starts empty in every
     * test.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
    }

    @AfterEach
    void cleanUp() {
        // forceRemove is needed here because eternal entities refuse an ordinary discard, as
        // eternalEntityIsRemovedOnlyByTheModOrTheGame shows.
        spawned.forEach(EternalEntity::forceRemove);
        ResonanceAreaManager.clearAll();
        WaterVaporAreaManager.clearAll();
        BoilingAreaManager.clearAll();
    }

    /**
     * dz is passed straight in as the z coordinate, and y is fixed at 100. Each entity gets
     * m_20242_(true) and is recorded for cleanup before it is returned.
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
     * Zeroing f_19802_ first lets back-to-back hits in one tick each land in full; the queen
     * test's note on hurt ticks explains why. The source takes attacker as both entities, and
     * attacker may be null.
     */
    private static void hit(LivingEntity target, ResourceKey<DamageType> type, Entity attacker, float amount) {
        target.f_19802_ = 0;
        target.m_6469_(level.m_269111_().m_268998_(type, attacker, attacker), amount);
    }

    @Test
    void elementReactionsLeaveVapourAndSteamAreas() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        LivingEntity attacker = spawn(EntityType.f_20501_, 8);
        // c is the mob's body centre: its feet plus half its height. The vapour area is probed
        // around this point.
        Vec3 c = mob.m_20182_().m_82520_(0, mob.m_20206_() / 2, 0);
        // Setting the mob alight first makes the next hit react with the fire. The 2-point hit
        // then costs 4 (20 to 16) and puts the flames out.
        mob.m_20254_(5);
        hit(mob, DamageTypes.f_268444_, null, 2);
        assertEquals(16, mob.m_21223_(), 1e-4);
        assertFalse(mob.m_6060_());
        // The first vapour area reaches 1.5 blocks from the centre but not 2.5. After the second
        // reaction it reaches 2.5.
        assertNotNull(WaterVaporAreaManager.findContainingArea(level, c.f_82479_ + 1.5, c.f_82480_, c.f_82481_));
        assertNull(WaterVaporAreaManager.findContainingArea(level, c.f_82479_ + 2.5, c.f_82480_, c.f_82481_));
        // A second 2-point hit, this time with attacker, costs 4 more (16 to 12).
        hit(mob, DamageTypes.f_268515_, attacker, 2);
        assertEquals(12, mob.m_21223_(), 1e-4);
        mob.m_20254_(5);
        // Set alight and hit again: this time 2 costs 5 (12 to 7), and the vapour area grows to
        // reach 2.5 blocks.
        hit(mob, DamageTypes.f_268444_, null, 2);
        assertEquals(7, mob.m_21223_(), 1e-4);
        assertNotNull(WaterVaporAreaManager.findContainingArea(level, c.f_82479_ + 2.5, c.f_82480_, c.f_82481_));
        assertFalse(BoilingAreaManager.isEntityInBoilingArea(mob));
        // A 1-point hit of this type inside the vapour costs 2.5 (7 to 4.5) and leaves the mob
        // inside a boiling area.
        hit(mob, DamageTypes.f_268468_, null, 1);
        assertEquals(4.5, mob.m_21223_(), 1e-4);
        assertTrue(BoilingAreaManager.isEntityInBoilingArea(mob));
    }

    @Test
    void undyingEntitySurvivesALethalHitUntilItsFloor() {
        LivingEntity eater = spawn(EntityRegister.DREAM_EATER.get(), 0);
        IUndyingEntity undying = (IUndyingEntity) eater;
        // Overkill by 50 leaves the mob alive while its true health goes to -50. Two ticks later
        // it is still neither dead nor removed, and a further 500 then kills it.
        hit(eater, DamageTypes.f_268722_, null, eater.m_21233_() + 50);
        assertTrue(eater.m_6084_());
        assertEquals(-50, undying.lwmod$getTrueHealth(), 1e-3);
        game.tick(2);
        assertTrue(eater.m_6084_() && !eater.m_213877_());
        hit(eater, DamageTypes.f_268722_, null, 500);
        assertFalse(eater.m_6084_());
        assertTrue(eater.m_21224_());
    }

    @Test
    void undyingEntityHitOnceStillDiesWhenItsHealthIsSetToZero() {
        LivingEntity eater = spawn(EntityRegister.DREAM_EATER.get(), 0);
        // One hit first puts the entity under the undying handling. Setting its health to 0
        // directly must still kill it.
        hit(eater, DamageTypes.f_268722_, null, 1);
        eater.m_21153_(0);
        assertFalse(eater.m_6084_());
    }

    /**
     * Runs target.method(args) through java.beans.Expression on a fresh thread and waits for that
     * thread, so the call comes from outside the server thread. An exception in the call comes out
     * of get wrapped in an ExecutionException. The result is the method's return value, which is
     * null for a void method.
     */
    private static Object callFromOtherCode(Object target, String method, Object... args) throws Exception {
        FutureTask<Object> call = new FutureTask<>(new Expression(target, method, args)::getValue);
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        return call.get();
    }

    @Test
    void eternalEntityKeepsItsHealthAgainstOtherCode() throws Exception {
        MemoryButterflyEntity butterfly = spawn(EntityRegister.MEMORY_BUTTERFLY.get(), 0);
        // From the bare thread the health change is refused and the butterfly keeps 4. Once it is
        // no longer eternal, the same call sets health to 1.
        callFromOtherCode(butterfly, "m_21153_", 1f);
        assertEquals(4, butterfly.m_21223_());
        butterfly.lwmod$setEternal(false);
        callFromOtherCode(butterfly, "m_21153_", 1f);
        assertEquals(1, butterfly.m_21223_());
    }

    @Test
    void eternalEntityIsRemovedOnlyByTheModOrTheGame() throws Exception {
        // mob and other are made eternal; attacker only supplies the damage source.
        LivingEntity mob = spawn(EntityType.f_20501_, 0), other = spawn(EntityType.f_20501_, 4), attacker = spawn(EntityType.f_20501_, 8);
        ((EternalEntity) mob).lwmod$setEternal(true);
        ((EternalEntity) other).lwmod$setEternal(true);
        hit(mob, DamageTypes.f_268464_, attacker, 1);
        // Read from outside, both getters return null even right after a hit by attacker. An
        // outside discard leaves the mob in the level.
        assertNull(callFromOtherCode(mob, "m_21225_"));
        assertNull(callFromOtherCode(mob, "m_21188_"));
        callFromOtherCode(mob, "m_146870_");
        assertFalse(mob.m_213877_());
        // With base neon affinity 1, a lethal hit removes the mob at once. other, left at its
        // default affinity, is gone only after its death time, checked at 21 ticks.
        mob.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1);
        hit(mob, DamageTypes.f_268722_, null, 100);
        assertTrue(mob.m_213877_());
        hit(other, DamageTypes.f_268722_, null, 100);
        game.tick(21);
        assertTrue(other.m_213877_());
    }

    @Test
    void neonGlitchEndsWithNeonAffinityDamageAndALetter() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        // A 3-tick glitch sets affinity to -1 after one tick. Four ticks later the effect has
        // ended: it dealt 5 (20 to 15) under the neon_affinity damage type, left one letter at
        // growth level 2 within 2 blocks, and put affinity back to 0.
        mob.m_7292_(new MobEffectInstance(EffectInit.NEON_GLITCH.get(), 3, 0));
        game.tick();
        assertEquals(-1, mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        game.tick(4);
        assertEquals(15, mob.m_21223_(), 1e-4);
        DamageSource last = mob.m_21225_();
        assertTrue(last.m_276093_(DamageTypeInit.NEON_AFFINITY));
        assertEquals("neon_affinity", last.m_19385_());
        List<NeonLetterEntity> letters = level.m_45976_(NeonLetterEntity.class, new AABB(mob.m_20183_()).m_82400_(2));
        assertEquals(1, letters.size());
        // The letter is added to the cleanup list before the remaining asserts, so it is removed
        // even if they fail.
        spawned.addAll(letters);
        assertEquals(2, letters.get(0).getActualGrowthLevel());
        assertEquals(0, mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
    }

    @Test
    void voidErosionDrainsMaxHealthUntilRemoved() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        // At amplifier 1, two ticks take 2 from max health (20 to 18) and health follows it down.
        // Removing the effect gives the 2 back.
        mob.m_7292_(new MobEffectInstance(EffectInit.VOID_EROSION.get(), 201, 1));
        game.tick(2);
        assertEquals(18, mob.m_21233_(), 1e-6);
        assertEquals(18, mob.m_21223_(), 1e-6);
        mob.m_21195_(EffectInit.VOID_EROSION.get());
        assertEquals(20, mob.m_21233_(), 1e-6);
    }

    @Test
    void polarNightDebtTakesOneAffinityAHitIn41() {
        ServerPlayer player = game.player;
        Vec3 pos = player.m_20182_();
        AttributeInstance affinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        double base = affinity.m_22115_();
        // An empty ITeleporter uses its default methods to move the player into UNIVERSE_41.
        player.changeDimension(game.server.m_129880_(ModDimensions.UNIVERSE_41), new ITeleporter() {
        });
        try {
            // Shifts the base by (5 - current value), so the total becomes 5 whatever modifiers
            // are on it. For example, base 0 with value 2 gives base 3 and value 5.
            affinity.m_22100_(base + 5 - affinity.m_22135_());
            // Two 1-point hits take one affinity each: 5 to 3.
            for (int i = 0; i < 2; i++) hit(player, DamageTypes.f_268722_, null, 1);
            assertEquals(3, affinity.m_22135_(), 1e-9);
        } finally {
            // Everything is undone even on failure: the debt effect, the base affinity, the
            // dimension, the position and the health. The player is shared with later tests.
            player.m_21195_(EffectInit.POLAR_NIGHT_DEBT.get());
            affinity.m_22100_(base);
            player.changeDimension(level, new ITeleporter() {
            });
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            player.m_21153_(player.m_21233_());
        }
    }

    @Test
    void combatDebuffsSlideAndStackIntoLightning() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        LivingEntity attacker = spawn(EntityType.f_20501_, -2);
        mob.m_7292_(new MobEffectInstance(EffectInit.SLIPPERY.get(), 100, 1));
        // attacker stands 2 blocks towards -z. Under Slippery II the push from its hit sends the
        // mob along +z at more than 2 blocks a tick.
        hit(mob, DamageTypes.f_268464_, attacker, 1);
        assertTrue(mob.m_20184_().f_82481_ > 2);
        LivingEntity rooted = spawn(EntityType.f_20501_, -6);
        double speed = rooted.m_21133_(Attributes.f_22279_);
        rooted.m_7292_(new MobEffectInstance(EffectInit.STARLIGHT_ENVELOPMENT.get(), 100, 0));
        // A hit roots the enveloped mob at speed 0, and 12 ticks later the speed is back. The
        // 5-tick copy below shows that expiry alone also restores the speed.
        hit(rooted, DamageTypes.f_268722_, null, 1);
        assertEquals(0, rooted.m_21133_(Attributes.f_22279_), 1e-9);
        game.tick(12);
        assertEquals(speed, rooted.m_21133_(Attributes.f_22279_), 1e-9);
        LivingEntity expiring = spawn(EntityType.f_20501_, -10);
        expiring.m_7292_(new MobEffectInstance(EffectInit.STARLIGHT_ENVELOPMENT.get(), 5, 0));
        hit(expiring, DamageTypes.f_268722_, null, 1);
        game.tick(6);
        assertFalse(expiring.m_21023_(EffectInit.STARLIGHT_ENVELOPMENT.get()));
        assertEquals(speed, expiring.m_21133_(Attributes.f_22279_), 1e-9);
        LivingEntity poisoned = spawn(EntityType.f_20501_, 6);
        ThunderPoisonEffect.applyTo(poisoned);
        // Thunder poison costs 1.25 in the first 200 ticks and 2.5 in the next 200 (20 to 18.75 to
        // 16.25).
        game.tick(200);
        assertEquals(20 - 1.25f, poisoned.m_21223_(), 1e-4);
        game.tick(200);
        assertEquals(20 - 3.75f, poisoned.m_21223_(), 1e-4);
        // Two applications stack the scars to amplifier 1. A third clears the effect and strikes
        // exactly one lightning bolt within a block of the mob.
        for (int i = 0; i < 2; i++) ElectricalErosionScarsEffect.applyTo(mob);
        assertEquals(1, mob.m_21124_(EffectInit.ELECTRICAL_EROSION_SCARS.get()).m_19564_());
        ElectricalErosionScarsEffect.applyTo(mob);
        assertFalse(mob.m_21023_(EffectInit.ELECTRICAL_EROSION_SCARS.get()));
        List<LightningBolt> bolts = level.m_45976_(LightningBolt.class, mob.m_20191_().m_82400_(1));
        // The bolts go into the cleanup list before their number is asserted.
        spawned.addAll(bolts);
        assertEquals(1, bolts.size());
    }

    @Test
    void sleepyForcesSleepAndDamageWakes() {
        ServerPlayer player = game.player;
        Vec3 pos = player.m_20182_();
        try {
            // One tick of Sleepy puts the player to sleep. A 1-point hit wakes the player and
            // removes the effect, and a 2-tick Sleepy that runs out leaves Persistent Sleep
            // behind.
            player.m_7292_(new MobEffectInstance(EffectInit.SLEEPY.get(), 400, 0));
            game.tick();
            assertTrue(player.m_5803_());
            hit(player, DamageTypes.f_268722_, null, 1);
            assertFalse(player.m_5803_());
            assertFalse(player.m_21023_(EffectInit.SLEEPY.get()));
            player.m_7292_(new MobEffectInstance(EffectInit.SLEEPY.get(), 2, 0));
            game.tick(2);
            assertTrue(player.m_21023_(EffectInit.PERSISTENT_SLEEP.get()));
        } finally {
            // Clears effects, motion, health and position so the shared player is back as it was.
            player.m_21219_();
            player.m_20256_(Vec3.f_82478_);
            player.m_21153_(player.m_21233_());
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    @Test
    void swordEnchantmentsFreezeVeilAndDischarge() {
        LivingEntity target = spawn(EntityType.f_20501_, 0);
        LivingEntity attacker = spawn(EntityType.f_20501_, -1);
        ItemStack sword = new ItemStack(Items.f_42383_);
        // The sword carries all three enchantments at level 1 and is held in attacker's main hand.
        for (Enchantment e : new Enchantment[] {EnchantmentInit.MIST_VEIL.get(), EnchantmentInit.FROST_EROSION.get(), EnchantmentInit.STATIC_CHARGE.get()}) sword.m_41663_(e, 1);
        attacker.m_8061_(EquipmentSlot.MAINHAND, sword);
        // A 2-point mob attack lands in full (20 to 18), sets the value read by m_146888_ to 200
        // and puts the target inside a vapour area.
        target.m_6469_(level.m_269111_().m_269333_(attacker), 2);
        assertEquals(18, target.m_21223_(), 1e-4);
        assertEquals(200, target.m_146888_());
        assertTrue(WaterVaporAreaManager.isEntityInWaterVaporArea(target));
        // One tick past DELAY_TICKS, the discharge has pushed the target below 18 while the
        // attacker keeps its 20.
        game.tick(StaticChargeEnchantment.DELAY_TICKS + 1);
        assertTrue(target.m_21223_() < 18);
        assertEquals(20, attacker.m_21223_(), 1e-4);
    }

    @Test
    void neonGlimmerRaisesAffinityAndSpreads() {
        LivingEntity source = spawn(EntityType.f_20501_, 0);
        LivingEntity other = spawn(EntityType.f_20501_, 4);
        // Glimmer II gives the source affinity 1. The other mob, 4 blocks away, must catch the
        // effect within 600 ticks at amplifier 0; the loop stops as soon as it has it.
        source.m_7292_(new MobEffectInstance(EffectInit.NEON_GLIMMER.get(), 2000, 1));
        game.tick();
        assertEquals(1, source.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        for (int i = 0; i < 600 && !other.m_21023_(EffectInit.NEON_GLIMMER.get()); i++) game.tick();
        assertEquals(0, other.m_21124_(EffectInit.NEON_GLIMMER.get()).m_19564_());
    }

    @Test
    void voidWhisperAddsADelayedHitToAPlayersBlow() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        mob.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), 200, 0));
        // A 1-point player blow under Void Whisper applies f_19597_ at once. Within two ticks the
        // delayed hit takes at least 11.5 more, leaving at most 19 - 11.5 = 7.5.
        mob.m_6469_(level.m_269111_().m_269075_(game.player), 1);
        assertTrue(mob.m_21023_(MobEffects.f_19597_));
        game.tick(2);
        assertTrue(mob.m_21223_() <= 19 - 11.5f + 1e-4);
    }

    @Test
    void neonChainSharesAHitAndShortensItself() {
        LivingEntity struck = spawn(EntityType.f_20501_, 0);
        LivingEntity linked = spawn(EntityType.f_20501_, 5);
        for (LivingEntity e : new LivingEntity[] {struck, linked}) e.m_7292_(new MobEffectInstance(EffectInit.NEON_CHAIN.get(), 1000, 0));
        // Both mobs carry the chain. A 6-point hit on struck costs each of them 3 (20 to 17) and
        // cuts struck's chain from 1000 to 800 ticks without any tick passing.
        hit(struck, DamageTypes.f_268722_, null, 6);
        assertEquals(17, struck.m_21223_(), 1e-4);
        assertEquals(17, linked.m_21223_(), 1e-4);
        assertEquals(800, struck.m_21124_(EffectInit.NEON_CHAIN.get()).m_19557_());
    }

    @Test
    void inversionFlipsAffinityAndCleanseKeepsOnlyNeonAndGoodVanillaEffects() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        // Inversion flips base affinity 3 to -3, and the value returns to 3 when the effect is
        // removed.
        mob.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(3);
        mob.m_7292_(new MobEffectInstance(EffectInit.NEON_INVERSION.get(), 100, 0));
        // Cleanse removes f_19597_ and Sleepy but leaves f_19611_ and the neon inversion itself.
        for (MobEffect e : new MobEffect[] {MobEffects.f_19597_, MobEffects.f_19611_, EffectInit.SLEEPY.get(), EffectInit.NEON_CLEANSE.get()}) {
            mob.m_7292_(new MobEffectInstance(e, 100, 0));
        }
        game.tick(2);
        assertEquals(-3, mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        assertFalse(mob.m_21023_(MobEffects.f_19597_) || mob.m_21023_(EffectInit.SLEEPY.get()));
        assertTrue(mob.m_21023_(MobEffects.f_19611_) && mob.m_21023_(EffectInit.NEON_INVERSION.get()));
        mob.m_21195_(EffectInit.NEON_INVERSION.get());
        assertEquals(3, mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
    }

    @Test
    void polarizationDisordersAndBoostsTheNextBlow() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        LivingEntity attacker = spawn(EntityType.f_20501_, 8);
        // The f_268450_ hit clears the value set by m_146917_(300) to 0 and costs double (2
        // becomes 4: 20 to 16). It also leaves the mob disordered, so the next 2-point blow from
        // attacker costs 3 (16 to 13).
        mob.m_146917_(300);
        hit(mob, DamageTypes.f_268450_, null, 2);
        assertEquals(16, mob.m_21223_(), 1e-4);
        assertEquals(0, mob.m_146888_());
        assertTrue(((IDisorderEntity) mob).lwmod$isDisordered());
        hit(mob, DamageTypes.f_268464_, attacker, 2);
        assertEquals(13, mob.m_21223_(), 1e-4);
    }

    @Test
    void celebrateJoyouslyAmplifiesHitsUntilAffinityClearsIt() {
        LivingEntity mob = spawn(EntityType.f_20501_, 0);
        mob.m_7292_(new MobEffectInstance(EffectInit.CELEBRATE_JOYOUSLY.get(), 100, 1));
        // Under Celebrate Joyously II each 5-point hit costs 7 (20 to 13 to 6). Base affinity 1
        // removes the effect on the next tick.
        mob.m_6469_(level.m_269111_().m_269264_(), 5);
        assertEquals(13, mob.m_21223_(), 1e-4);
        mob.m_6469_(level.m_269111_().m_269264_(), 5);
        assertEquals(6, mob.m_21223_(), 1e-4);
        mob.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1);
        game.tick();
        assertFalse(mob.m_21023_(EffectInit.CELEBRATE_JOYOUSLY.get()));
    }
}
