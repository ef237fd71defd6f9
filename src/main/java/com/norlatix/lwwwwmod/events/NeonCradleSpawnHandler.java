/*
 * Every 100 server ticks, at the end of the tick, asks the NeonCradleManager for the level
 * returned by m_129783_ whether to spawn, and if shouldAttemptSpawn returns true calls
 * attemptSpawn with that level and its m_213780_ value.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.util.NeonCradleManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonCradleSpawnHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // 每100 tick检查一次
        if (event.getServer().m_129921_() % 100 != 0) return;

        ServerLevel overworld = event.getServer().m_129783_();
        if (overworld == null) return;

        NeonCradleManager manager = NeonCradleManager.get(overworld);
        if (manager.shouldAttemptSpawn(overworld)) {
            manager.attemptSpawn(overworld, overworld.m_213780_());
        }
    }
}
