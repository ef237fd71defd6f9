/*
 * Client-side input for riding a TreasureHuntSuitcaseEntity. An attack press with an empty main
 * hand is swallowed and turned into one SuitcaseCannonAttackPacket aimed along a 32-block ray, and
 * every client tick spent riding sends a SuitcaseMovePacket. The static attackHeld flag links the
 * two handlers: the key handler sets it after firing, and the tick handler clears it once the
 * attack key is released or the player stops riding, so holding the key fires only once.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.network.SuitcaseCannonAttackPacket;
import com.norlatix.lwwwwmod.network.SuitcaseMovePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public final class SuitcaseCannonClientHandler {
    /**
     * Shared by both handlers; true means a shot has already been sent for the current press.
     */
    private static boolean attackHeld;

    private SuitcaseCannonClientHandler() {
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null) {
            attackHeld = false;
            return;
        }

        // Not riding a suitcase resets the flag, so the next press while riding fires at once.
        if (!(player.m_20202_() instanceof TreasureHuntSuitcaseEntity)) {
            attackHeld = false;
            return;
        }

        // A non-empty main hand keeps normal attacking: the event isn't cancelled and attackHeld
        // is left as it is.
        if (!player.m_21205_().m_41619_()) {
            return;
        }

        // Cancelling comes before the attackHeld check, so repeats while the key is held are still
        // suppressed even though no new shot is sent.
        event.setCanceled(true);
        event.setSwingHand(false);

        // 按住攻击键时只发射一次
        if (attackHeld) {
            return;
        }
        attackHeld = true;

        player.m_6674_(InteractionHand.MAIN_HAND);

        Vec3 eye = player.m_20299_(1.0F);
        double distance = 32.0D;
        Vec3 reach = player.m_20252_(1.0F).m_82490_(distance);
        Vec3 end = eye.m_82549_(reach);

        // The ray starts at the eye point, ignores fluids and stops at collider shapes.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block hit aims at a point that Vec3.m_82512_ builds from the hit block position; a
        // miss aims at the ray's far end, 32 blocks out.
        Vec3 target = hit.m_6662_() == HitResult.Type.BLOCK ? Vec3.m_82512_(hit.m_82425_()) : end;

        NetworkHandler.sendToServer(new SuitcaseCannonAttackPacket(target));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20202_() instanceof TreasureHuntSuitcaseEntity suitcase) {
            // Sent on every END tick while riding, not only when something changes.
            NetworkHandler.sendToServer(new SuitcaseMovePacket(suitcase));
        }

        // The flag survives only while a player exists, the f_92096_ mapping reports m_90857_ true
        // and the player still rides a suitcase; in any other case it is cleared.
        if (minecraft.f_91074_ != null && minecraft.f_91066_.f_92096_.m_90857_()) {
            if (!(minecraft.f_91074_.m_20202_() instanceof TreasureHuntSuitcaseEntity)) {
                attackHeld = false;
            }
        } else {
            attackHeld = false;
        }
    }
}
