// Jobs N1-N3 and the network packets of issue 13, sent through the mod's NetworkHandler channel as the game sends them.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.client.renderer.shield.ShieldRenderer;
import com.norlatix.lwwwwmod.entity.CannonEntity;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;
import com.norlatix.lwwwwmod.events.lightning.LightningStrikeEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldEventHandler;
import com.norlatix.lwwwwmod.network.ShieldDeactivatePacket;
import com.norlatix.lwwwwmod.network.SuitcaseCannonAttackPacket;
import com.norlatix.lwwwwmod.network.SuitcaseMovePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.util.ScreenShakeHelper;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkJobsTest {
    private static final double X = 30000.5, Y = 64, Z = 0.5;
    private static HostGame game;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    void shieldDeactivateFadesTheClientShield() throws ReflectiveOperationException {
        Zombie zombie = new Zombie(EntityType.f_20501_, game.minecraft.f_91073_);
        zombie.m_6034_(X, Y, Z);
        game.minecraft.f_91073_.m_7967_(zombie);
        UUID id = zombie.m_20148_();
        try {
            ShieldRenderer.addShield(new ShieldActivateEvent(zombie, 100));
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> game.player), new ShieldDeactivatePacket(zombie.m_19879_()));
            Object shield = ((Map<?, ?>) field(ShieldRenderer.class, null, "ACTIVE_SHIELDS")).get(id);
            assertTrue((Boolean) field(shield.getClass(), shield, "fadingOut"));
            zombie.m_21153_(0);
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> game.player), new ShieldDeactivatePacket(zombie.m_19879_()));
            assertFalse(((Map<?, ?>) field(ShieldRenderer.class, null, "ACTIVE_SHIELDS")).containsKey(id));
        } finally {
            ShieldRenderer.forceRemoveShield(id);
            zombie.m_146870_();
        }
    }

    @Test
    void suitcaseRiderMovesItAndSummonsCannons() {
        game.tick();
        ServerLevel level = game.player.m_284548_();
        Vec3 pos = game.player.m_20182_();
        TreasureHuntSuitcaseEntity suitcase = new TreasureHuntSuitcaseEntity(EntityRegister.TREASURE_HUNT_SUITCASE.get(), level);
        suitcase.m_6034_(X, Y, Z);
        level.m_7967_(suitcase);
        ItemStack held = game.player.m_21205_();
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.player.m_6034_(X, Y + 1.25, Z);
        try {
            assertTrue(game.player.m_7998_(suitcase, true));
            suitcase.m_6034_(X + 3, Y, Z + 2);
            SuitcaseMovePacket move = new SuitcaseMovePacket(suitcase);
            suitcase.m_6034_(X, Y, Z);
            NetworkHandler.sendToServer(move);
            assertEquals(new Vec3(X + 3, Y, Z + 2), suitcase.m_20182_());

            NetworkHandler.sendToServer(new SuitcaseCannonAttackPacket(new Vec3(X + 3, Y, Z + 14)));
            AABB area = new AABB(X - 10, Y - 5, Z - 10, X + 16, Y + 8, Z + 16);
            var cannons = level.m_45976_(CannonEntity.class, area);
            assertEquals(3, cannons.size());
            cannons.forEach(c -> c.m_146870_());
            NetworkHandler.sendToServer(new SuitcaseCannonAttackPacket(new Vec3(X + 3, Y, Z + 14)));
            assertTrue(level.m_45976_(CannonEntity.class, area).stream().allMatch(c -> c.m_213877_()));
        } finally {
            game.player.m_8127_();
            suitcase.m_146870_();
            game.player.getPersistentData().m_128473_("lwwwwmod_suitcase_cannon_cd");
            game.player.m_21008_(InteractionHand.MAIN_HAND, held);
            game.player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    private static Zombie zombie(double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, game.player.m_284548_());
        zombie.m_6034_(X, Y, z);
        game.player.m_284548_().m_7967_(zombie);
        return zombie;
    }

    @Test
    void laserAndLightningDamageWhatTheyCross() {
        Zombie source = zombie(Z), target = zombie(Z + 8), aside = zombie(Z + 8);
        aside.m_6034_(X + 6, Y, Z + 8);
        try {
            MinecraftForge.EVENT_BUS.post(new LaserAttackEvent(source, new Vec3(X, Y + 1, Z), new Vec3(0, 0, 1), 16, 0.4, 3));
            game.tick(4);
            assertEquals(target.m_21233_() - 3 * (3 + target.m_21233_() * 0.005F), target.m_21223_(), 1.0E-3);
            assertEquals(aside.m_21233_(), aside.m_21223_());
            assertEquals(source.m_21233_(), source.m_21223_());
            float health = target.m_21223_();
            target.f_19802_ = 0;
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
            MinecraftForge.EVENT_BUS.post(new ShieldActivateEvent(zombie, 5));
            zombie.m_6469_(zombie.m_269291_().m_269264_(), 6);
            assertEquals(zombie.m_21233_() - 1, zombie.m_21223_(), 1.0E-3);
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
        ScreenShakeHelper.shakePlayer(game.player, 2.0F, 20, 0.5F);
        game.tick(8);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.5, 0, 0, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        assertTrue(angles.getYaw() != 0 || angles.getPitch() != 0);
        game.tick(13);
    }
}
