/*
 * Runs at the end of each player tick. For every 20th value of f_19797_ on a ServerPlayer wearing
 * the neon data display, it sends that player a NeonDataDisplaySyncPacket with five values
 * computed by NeonAffinityHandler. Players without the item equipped get no packets at all.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;
import com.norlatix.lwwwwmod.network.NeonDataDisplaySyncPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonDataDisplaySyncHandler {
    private static final int SYNC_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase means the body runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // With an interval of 20, packets go out when f_19797_ is 0, 20, 40 and so on, and every
        // other tick returns here.
        if (player.f_19797_ % SYNC_INTERVAL_TICKS != 0) {
            return;
        }
        // The equipped check runs after the cheaper modulo test, so the item lookup happens only
        // on ticks when a packet would be sent.
        if (!NeonDataDisplayItem.isEquipped(player)) {
            return;
        }
        // The PLAYER target sends the packet to this one player only. The five values are worked
        // out fresh on the server for each packet.
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NeonDataDisplaySyncPacket(
                        NeonAffinityHandler.getMaxDamageBonus(player),
                        NeonAffinityHandler.getMaxAttackSpeedBonus(player),
                        NeonAffinityHandler.getTotalDamageReduction(player),
                        NeonAffinityHandler.isLuckPenaltySuppressed(player),
                        NeonAffinityHandler.isTwistedSurroundActive(player)
                )
        );
    }
}
