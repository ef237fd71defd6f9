/*
 * Sends a joining player the time-lock state of the UNIVERSE_41 level. On login, the locked time
 * and the enabled flag are read through TimeLockManager and sent in a TimeLockSyncPacket to that
 * player alone.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;
import com.norlatix.lwwwwmod.network.TimeLockSyncPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

@Mod.EventBusSubscriber
public class PlayerJoinHandler {
    
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer has a server connection for the packet, so any other entity is
        // skipped.
        if (!(event.getEntity() instanceof ServerPlayer)) {
            return;
        }
        
        ServerPlayer player = (ServerPlayer) event.getEntity();
        
        // Sync time lock status to the joining player
        syncTimeLockToPlayer(player);
    }
    
    /**
     * Sync the time lock status to a specific player
     */
    private static void syncTimeLockToPlayer(ServerPlayer player) {
        ServerLevel universe41 = player.m_20194_().m_129880_(ModDimensions.UNIVERSE_41);
        // The level lookup can yield null, and then the player gets no sync at all.
        if (universe41 == null) {
            return;
        }
        
        long lockedTime = TimeLockManager.getLockedTime(universe41);
        boolean enabled = TimeLockManager.isTimeLockEnabled(universe41);
        
        // The locked time and flag travel together in one packet.
        TimeLockSyncPacket packet = new TimeLockSyncPacket(lockedTime, enabled);
        // Use sendTo to send to specific player
        NetworkHandler.INSTANCE.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
}
