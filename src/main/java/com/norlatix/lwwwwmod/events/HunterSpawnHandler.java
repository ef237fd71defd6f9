/*
 * Advances the hunter spawn manager of the ServerLevel from m_129783_ at the end of each server
 * tick. While a warning is active it is ticked and the method returns, so no new attempt starts.
 * Otherwise, only when the server's m_129921_ count is a multiple of 100 does it ask shouldAttempt
 * before trying to start a warning.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.util.HunterSpawnManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class HunterSpawnHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        ServerLevel overworld = event.getServer().m_129783_();
        if (overworld == null) return;

        HunterSpawnManager manager = HunterSpawnManager.get(overworld);

        // 如果正在预警中，每tick执行更新
        if (manager.isWarningActive()) {
            manager.tickWarning(overworld);
            return;
        }

        // 每5秒(100 ticks)检测一次
        if (event.getServer().m_129921_() % 100 != 0) return;

        if (manager.shouldAttempt()) {
            // 尝试触发预警
            manager.tryStartWarning(overworld, overworld.m_213780_());
        }
    }
}
