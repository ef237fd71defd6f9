/*
 * Drives the UNIVERSE_41 bootstrap. Universe41Bootstrap.tick gets the current server at the end of
 * each server tick, and Universe41Bootstrap.ensureBuilding gets the level whenever a server player
 * logs in or changes dimension and ends up in UNIVERSE_41. Client-side players and other
 * dimensions are ignored.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.Universe41Bootstrap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class Universe41EntryHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Called on every tick with no dimension check; any filtering is left to
        // Universe41Bootstrap.
        Universe41Bootstrap.tick(ServerLifecycleHooks.getCurrentServer());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        ensureBuilding(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        ensureBuilding(event.getEntity());
    }

    /**
     * Shared by the login and dimension-change paths so both apply the same three checks: server
     * player, server level and the UNIVERSE_41 key.
     */
    private static void ensureBuilding(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!(serverPlayer.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!level.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return;
        }
        Universe41Bootstrap.ensureBuilding(level);
    }
}
