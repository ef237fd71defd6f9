// Network jobs and packets, sent through the mod's NetworkHandler channel as the game sends them.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.client.renderer.laser.LaserRenderer;
import com.norlatix.lwwwwmod.client.renderer.lightning.LightningRenderer;
import com.norlatix.lwwwwmod.client.renderer.linkbeam.LinkBeamRenderer;
import com.norlatix.lwwwwmod.client.renderer.shield.ShieldRenderer;
import com.norlatix.lwwwwmod.entity.CannonEntity;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;
import com.norlatix.lwwwwmod.events.lightning.LightningStrikeEvent;
import com.norlatix.lwwwwmod.events.linkbeam.LinkBeamEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldEventHandler;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.util.ScreenShakeHelper;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * All tests share one started game and work at x 30000.5, each spawning its zombies at its own z
 * offset so they do not collide. The client renderers' private static maps are read by reflection
 * to see what the client would draw.
 */
class NetworkJobsTest {
    private static final double X = 30000.5, Y = 64, Z = 0.5;
    private static HostGame game;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    /**
     * The field helper reads a declared field of owner, including a private one. Passing a null
     * target reads a static field, which is how drawn reaches the renderer maps.
     */
    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The entity a renderer entry draws for: its caster, or the source of the event it keeps. */
    private static Object drawnFor(Object entry) throws ReflectiveOperationException {
        // A field named caster is preferred when the entry class declares one. Any other entry
        // must declare an event field, or the reflective read throws.
        for (Field f : entry.getClass().getDeclaredFields())
            if (f.getName().equals("caster")) return field(entry.getClass(), entry, "caster");
        Object event = field(entry.getClass(), entry, "event");
        // Laser events give their source. Every other event is cast to ShieldActivateEvent, so an
        // entry holding another event type would fail here.
        return event instanceof LaserAttackEvent laser ? laser.getSource() : ((ShieldActivateEvent) event).getEntity();
    }

    /**
     * drawn scans the values of the named static map and compares each entry's drawn entity by
     * identity with the client copy, so an entry pointing at the server entity does not count.
     */
    private static boolean drawn(Class<?> renderer, String map, Entity copy) throws ReflectiveOperationException {
        for (Object entry : ((Map<?, ?>) field(renderer, null, map)).values()) if (drawnFor(entry) == copy) return true;
        return false;
    }

    @Test
    void bossVfxReachTheClientRenderersThroughTheClientCopies() throws ReflectiveOperationException {
        // The target stands 6 blocks along z from the caster, which is where the lightning below
        // ends.
        Zombie caster = zombie(Z + 40), target = zombie(Z + 46);
        try {
            // One tick lets the client learn of the new entities. The copy is then looked up in
            // the client level by the caster's numeric id.
            game.tick();
            Entity copy = game.minecraft.f_91073_.m_6815_(caster.m_19879_());
            // The copy must be a different object from the server zombie with the same m_20148_
            // value, so the checks below prove the renderers were handed the client copy.
            assertTrue(copy instanceof Zombie && copy != caster && copy.m_20148_().equals(caster.m_20148_()));
            Vec3 eye = new Vec3(X, Y + 1, Z + 40);
            MinecraftForge.EVENT_BUS.post(new LaserAttackEvent(caster, eye, new Vec3(0, 0, 1), 16, 0.4, 40));
            MinecraftForge.EVENT_BUS.post(new ShieldActivateEvent(caster, 100));
            MinecraftForge.EVENT_BUS.post(new LightningStrikeEvent(caster, eye, new Vec3(X, Y + 1, Z + 46), 10));
            MinecraftForge.EVENT_BUS.post(new LinkBeamEvent(caster, List.of(target), 60));
            // Right after posting, nothing is drawn yet. The two ticks that follow let the packets
            // reach the client.
            assertFalse(drawn(LaserRenderer.class, "ACTIVE_LASERS", copy));
            game.tick(2);
            assertTrue(drawn(LaserRenderer.class, "ACTIVE_LASERS", copy));
            assertTrue(drawn(ShieldRenderer.class, "ACTIVE_SHIELDS", copy));
            assertTrue(drawn(LightningRenderer.class, "ACTIVE_LIGHTNINGS", copy));
            assertTrue(drawn(LinkBeamRenderer.class, "ACTIVE_BEAMS", copy));
            // After a forced deactivation and a tick, the shield entry is still in the map but
            // marked fadingOut rather than removed at once.
            ShieldEventHandler.forceDeactivateShield(caster.m_20148_());
            game.tick();
            Object shield = ((Map<?, ?>) field(ShieldRenderer.class, null, "ACTIVE_SHIELDS")).get(caster.m_20148_());
            assertTrue((Boolean) field(shield.getClass(), shield, "fadingOut"));
            // The second round clears the entry, activates again and calls caster.m_21153_(0)
            // before deactivating. In this case the entry must be gone after one tick instead of
            // fading.
            ShieldRenderer.forceRemoveShield(caster.m_20148_());
            MinecraftForge.EVENT_BUS.post(new ShieldActivateEvent(caster, 100));
            caster.m_21153_(0);
            ShieldEventHandler.forceDeactivateShield(caster.m_20148_());
            game.tick();
            assertFalse(((Map<?, ?>) field(ShieldRenderer.class, null, "ACTIVE_SHIELDS")).containsKey(caster.m_20148_()));
        } finally {
            // Both the server handler and the client renderer are cleared in finally, since their
            // static maps outlive this test.
            ShieldEventHandler.forceDeactivateShield(caster.m_20148_());
            ShieldRenderer.forceRemoveShield(caster.m_20148_());
            List.of(caster, target).forEach(Zombie::m_146870_);
        }
    }

    @Test
    void suitcaseRiderMovesItAndSummonsCannons() {
        // The player's position and held item are saved and restored in finally. The main hand is
        // emptied so the interaction below does not use an item.
        ServerLevel level = game.player.m_284548_();
        Vec3 pos = game.player.m_20182_();
        TreasureHuntSuitcaseEntity suitcase = new TreasureHuntSuitcaseEntity(EntityRegister.TREASURE_HUNT_SUITCASE.get(), level);
        suitcase.m_6034_(X, Y, Z);
        level.m_7967_(suitcase);
        ItemStack held = game.player.m_21205_();
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The player stands 1.25 above the suitcase at X, Y, Z, close enough for the interaction.
        game.player.m_7678_(X, Y + 1.25, Z, 0, 0);
        try {
            game.tick();
            // The interaction must return CONSUME. After a tick the local player must ride a
            // client-side suitcase that is a different object from the server one.
            assertEquals(InteractionResult.CONSUME, suitcase.m_6096_(game.player, InteractionHand.MAIN_HAND));
            game.tick();
            TreasureHuntSuitcaseEntity ridden = assertInstanceOf(TreasureHuntSuitcaseEntity.class, game.localPlayer.m_20202_());
            assertNotSame(suitcase, ridden);
            // Setting f_20902_ to 1 on the local player for 10 ticks must move the server suitcase
            // past Z + 0.5. The client copy must end at the same position, so the rider's input
            // reached the server and came back.
            game.localPlayer.f_20902_ = 1;
            game.tick(10);
            game.localPlayer.f_20902_ = 0;
            assertTrue(suitcase.m_20189_() > Z + 0.5, suitcase.m_20182_().toString());
            assertEquals(ridden.m_20182_(), suitcase.m_20182_());

            // The key-mapping event is posted with the game's own key from its options and must
            // summon exactly 3 cannons in the box around the suitcase.
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, game.minecraft.f_91066_.f_92096_, InteractionHand.MAIN_HAND));
            AABB area = new AABB(X - 10, Y - 5, Z - 10, X + 16, Y + 8, Z + 40);
            var cannons = level.m_45976_(CannonEntity.class, area);
            assertEquals(3, cannons.size());
            cannons.forEach(c -> c.m_146870_());
            game.tick();
            // The cannons are removed and a tick passes before the second trigger. That trigger is
            // still within the cooldown kept in the player's persistent data, which finally
            // clears, and every cannon in the box must pass the check.
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, game.minecraft.f_91066_.f_92096_, InteractionHand.MAIN_HAND));
            assertTrue(level.m_45976_(CannonEntity.class, area).stream().allMatch(c -> c.m_213877_()));
        } finally {
            game.localPlayer.f_20902_ = 0;
            game.player.m_8127_();
            suitcase.m_146870_();
            game.player.getPersistentData().m_128473_("lwwwwmod_suitcase_cannon_cd");
            game.player.m_21008_(InteractionHand.MAIN_HAND, held);
            game.player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    /**
     * The zombie helper spawns at X, Y, z in the player's level. Callers remove it in their
     * finally blocks.
     */
    private static Zombie zombie(double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, game.player.m_284548_());
        zombie.m_6034_(X, Y, z);
        game.player.m_284548_().m_7967_(zombie);
        return zombie;
    }

    @Test
    void laserAndLightningDamageWhatTheyCross() {
        // aside is moved 6 blocks east of the laser line, which runs along +z from X, while target
        // stays on it 8 blocks ahead.
        Zombie source = zombie(Z), target = zombie(Z + 8), aside = zombie(Z + 8);
        aside.m_6034_(X + 6, Y, Z + 8);
        try {
            MinecraftForge.EVENT_BUS.post(new LaserAttackEvent(source, new Vec3(X, Y + 1, Z), new Vec3(0, 0, 1), 16, 0.4, 3));
            game.tick(4);
            // Over the 4 ticks the target must lose 3 hits of 3 plus 0.5% of its maximum health.
            // If the maximum were 20, each hit would be 3.1 and the total 9.3. The source and
            // aside must be unhurt.
            assertEquals(target.m_21233_() - 3 * (3 + target.m_21233_() * 0.005F), target.m_21223_(), 1.0E-3);
            assertEquals(aside.m_21233_(), aside.m_21223_());
            assertEquals(source.m_21233_(), source.m_21223_());
            float health = target.m_21223_();
            target.f_19802_ = 0;
            // The lightning runs from Z to Z + 16 along the same line, so it crosses target but
            // not aside. Its damage is checked right after posting, with no tick between.
            MinecraftForge.EVENT_BUS.post(new LightningStrikeEvent(source, new Vec3(X, Y + 1, Z), new Vec3(X, Y + 1, Z + 16), 10));
            assertTrue(target.m_21223_() < health);
            assertEquals(aside.m_21233_(), aside.m_21223_());
        } finally {
            List.of(source, target, aside).forEach(Zombie::m_146870_);
        }
    }

    @Test
    void shieldCapsHitsAndExpires() {
        Zombie zombie = zombie(Z + 20);
        try {
            // With a shield of 5 active, a 6-point hit must take only 1 health.
            MinecraftForge.EVENT_BUS.post(new ShieldActivateEvent(zombie, 5));
            zombie.m_6469_(zombie.m_269291_().m_269264_(), 6);
            assertEquals(zombie.m_21233_() - 1, zombie.m_21223_(), 1.0E-3);
            // After 5 ticks the shield has run out, so the next 6-point hit lands in full and
            // leaves the zombie 7 below maximum.
            game.tick(5);
            zombie.f_19802_ = 0;
            zombie.m_6469_(zombie.m_269291_().m_269264_(), 6);
            assertEquals(zombie.m_21233_() - 7, zombie.m_21223_(), 1.0E-3);
        } finally {
            ShieldEventHandler.forceDeactivateShield(zombie.m_20148_());
            ShieldRenderer.forceRemoveShield(zombie.m_20148_());
            zombie.m_146870_();
        }
    }

    @Test
    void screenShakeReachesTheClientCamera() {
        // The shake lasts 20 ticks. After 8 ticks a camera-angle event must come back with a
        // changed yaw or pitch.
        ScreenShakeHelper.shakePlayer(game.player, 2.0F, 20, 0.5F);
        game.tick(8);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.5, 0, 0, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        assertTrue(angles.getYaw() != 0 || angles.getPitch() != 0);
        // The further 13 ticks bring the total to 21, past the 20-tick shake, so it is over before
        // the next test.
        game.tick(13);
    }
}
