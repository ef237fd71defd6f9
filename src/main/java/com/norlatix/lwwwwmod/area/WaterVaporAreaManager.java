/*
 * Keeps a shared queue of water vapor areas that server code fills through addArea or
 * addOrUpdateArea, and that the query methods scan to decide whether a point or entity lies inside
 * one. Queries match areas by the exact level instance and leave the inside test to each area. At
 * the end of each server tick every area is ticked once and dropped from the queue as soon as its
 * tick returns false.
 */
package com.norlatix.lwwwwmod.area;

import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 水蒸气领域管理器。
 * 统一管理所有活跃的水蒸气领域，提供查询实体所在领域的接口。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WaterVaporAreaManager {
    /**
     * Static and shared across all levels; a ConcurrentLinkedQueue lets the tick loop remove
     * entries through its iterator while other calls add, without a
     * ConcurrentModificationException.
     */
    private static final ConcurrentLinkedQueue<WaterVaporArea> activeAreas = new ConcurrentLinkedQueue<>();

    /**
     * Appends without any overlap check, so overlapping areas can coexist; addOrUpdateArea is the
     * path that merges.
     */
    public static void addArea(ServerLevel level, double x, double y, double z, int radius, int durationTicks) {
        WaterVaporArea area = new WaterVaporArea(level, x, y, z, radius, durationTicks);
        activeAreas.add(area);
    }

    /**
     * 添加或更新水蒸气领域。
     * 维护领域不会叠加：
     * - 如果新领域的中心点在已有领域内，则重置已有领域的持续时间和扩展范围
     * - 否则创建新领域
     */
    public static boolean addOrUpdateArea(ServerLevel level, double x, double y, double z, int radius, int durationTicks) {
        // Only a new center that falls inside an existing area merges; overlapping radii alone do
        // not, so a center just outside an area still creates a second one.
        WaterVaporArea existingArea = findContainingArea(level, x, y, z);
        if (existingArea != null) {
            // The existing area keeps its original center and takes the new duration and radius.
            existingArea.resetDuration(durationTicks);
            existingArea.setRadius(radius);
            return true;
        }

        WaterVaporArea area = new WaterVaporArea(level, x, y, z, radius, durationTicks);
        activeAreas.add(area);
        // Both branches return true, so the result does not tell a merge from a new area.
        return true;
    }

    /**
     * 查找包含指定点的已有领域。
     *
     * @return 包含该点的领域，如果没有则返回 null
     */
    public static WaterVaporArea findContainingArea(ServerLevel level, double x, double y, double z) {
        // Among the areas of this level that contain the point, the nearest center wins; centers
        // at distance 3 and 5 give squared distances 9 and 25, so the first is returned, and on
        // equal distances the earlier area stays because the test is strict.
        WaterVaporArea nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (WaterVaporArea area : activeAreas) {
            if (area.getLevel() == level && area.containsPoint(x, y, z)) {
                double dx = area.getCenterX() - x;
                double dy = area.getCenterY() - y;
                double dz = area.getCenterZ() - z;
                double distSq = dx * dx + dy * dy + dz * dz;
                if (distSq < nearestDistSq) {
                    nearest = area;
                    nearestDistSq = distSq;
                }
            }
        }

        // Null when the queue is empty or no area of this level contains the point.
        return nearest;
    }

    public static boolean isEntityInWaterVaporArea(LivingEntity entity) {
        Level level = entity.m_9236_();
        // Any level that is not a ServerLevel reports false, since both add methods only take a
        // ServerLevel.
        if (!(level instanceof ServerLevel)) {
            return false;
        }

        for (WaterVaporArea area : activeAreas) {
            if (area.getLevel() == level && area.containsEntity(entity)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判定实体是否处于潮湿状态。
     * 以下任意条件满足时，实体将视为潮湿：
     * <ul>
     *   <li>实体自身处于水中（isInWater）</li>
     *   <li>实体处于水蒸气领域内</li>
     *   <li>具备"受潮"状态效果</li>
     * </ul>
     */
    public static boolean isWet(LivingEntity entity) {
        // Evaluates left to right and stops at the first true, so the area scan only runs when the
        // first check is false.
        return entity.m_20071_()
                || isEntityInWaterVaporArea(entity)
                || entity.m_21023_(EffectInit.SLIPPERY.get());
    }

    public static List<WaterVaporArea> getAreasForEntity(LivingEntity entity) {
        // A fresh list on each call; it is empty, never null, off the server or when no area
        // matches.
        List<WaterVaporArea> result = new java.util.ArrayList<>();
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return result;
        }

        for (WaterVaporArea area : activeAreas) {
            if (area.getLevel() == level && area.containsEntity(entity)) {
                result.add(area);
            }
        }

        return result;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the END phase, so each area is ticked once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<WaterVaporArea> iterator = activeAreas.iterator();
        while (iterator.hasNext()) {
            WaterVaporArea area = iterator.next();
            if (!area.tick()) {
                // Removal through the iterator is how expired areas leave; apart from clearAll
                // nothing else drops them.
                iterator.remove();
            }
        }
    }

    public static void clearAll() {
        activeAreas.clear();
    }

    public static int getActiveAreaCount() {
        return activeAreas.size();
    }
}
