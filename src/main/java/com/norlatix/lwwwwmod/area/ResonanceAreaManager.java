/*
 * Holds every active resonance area across all levels in one queue, adds new areas without
 * merging, and advances them from the server tick. Each area whose tick returns false is removed.
 * The entity check filters by the entity's level and stops at the first area that contains it.
 */
package com.norlatix.lwwwwmod.area;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 共振领域管理器
 * 管理所有激活的共振领域实例
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ResonanceAreaManager {

    private static final ConcurrentLinkedQueue<ResonanceArea> activeAreas = new ConcurrentLinkedQueue<>();

    /**
     * 添加共振领域
     */
    public static void addArea(ServerLevel level, double x, double y, double z,
                               int radius, int durationTicks) {
        ResonanceArea area = new ResonanceArea(level, x, y, z, radius, durationTicks);
        // There is no overlap check, so repeated calls at one spot stack areas that each tick and
        // spawn particles on their own.
        activeAreas.add(area);
    }

    /**
     * 检查实体是否在任意共振领域内
     */
    public static boolean isEntityInResonanceArea(LivingEntity entity) {
        Level level = entity.m_9236_();
        // Client-side entities always give false.
        if (!(level instanceof ServerLevel)) return false;

        for (ResonanceArea area : activeAreas) {
            if (area.getLevel() == level && area.containsEntity(entity)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // END phase only, so each area ticks once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<ResonanceArea> iterator = activeAreas.iterator();
        while (iterator.hasNext()) {
            ResonanceArea area = iterator.next();
            boolean shouldKeep = area.tick();
            if (!shouldKeep) {
                // This queue's iterator supports removal during traversal; unlike the boiling
                // manager, no lock is held here.
                iterator.remove();
            }
        }
    }

    /**
     * 清理所有共振领域
     */
    public static void clearAll() {
        activeAreas.clear();
    }

    /**
     * 获取当前激活的领域数量
     */
    public static int getActiveAreaCount() {
        return activeAreas.size();
    }
}
