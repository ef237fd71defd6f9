/*
 * Keeps one shared queue of boiling areas for the whole server and creates areas on request. When
 * merging is allowed, a new area is folded into existing areas of the same level and type that
 * overlap it. A Forge server-tick handler advances every area at the end of each tick and drops
 * each one whose tick returns false. Queries find the areas that contain an entity, and the
 * explosion helper hands off to the area nearest a point. addArea and the tick handler lock the
 * same queue, so a merge and an expiry pass do not interleave; the other queries iterate without
 * the lock, using the queue's weakly consistent iterators.
 */
package com.norlatix.lwwwwmod.area;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 沸腾领域管理器
 * 负责管理所有激活的沸腾领域实例
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BoilingAreaManager {
    
    /**
     * Areas from every level share this queue and each area records its own level, so every entity
     * or position query filters by level. Insertion order decides which overlapping area becomes
     * the merge target.
     */
    private static final ConcurrentLinkedQueue<BoilingArea> activeAreas = new ConcurrentLinkedQueue<>();
    
    /**
     * 添加或合并沸腾领域
     * @param level 世界
     * @param x 中心X坐标
     * @param y 中心Y坐标
     * @param z 中心Z坐标
     * @param radius 领域半径
     * @param durationTicks 持续时间
     * @param isMagic 是否为魔法伤害
     * @param triggerEntity 触发实体
     * @param damage 伤害值
     * @param allowMerge 是否允许合并
     * @param areaType 领域类型
     */
    public static void addArea(ServerLevel level, double x, double y, double z, int radius, 
                               int durationTicks, boolean isMagic, LivingEntity triggerEntity, 
                               float damage, boolean allowMerge, BoilingArea.AreaType areaType) {
        // Holding this lock keeps the tick handler from removing an area while overlaps are being
        // collected and folded together.
        synchronized (activeAreas) {
            if (allowMerge) {
                // 查找可以合并的重叠领域
                List<BoilingArea> overlappingAreas = new java.util.ArrayList<>();
                // This instance is used only for the overlap test and as the source merged into
                // the target; it is never added to the queue.
                BoilingArea newArea = new BoilingArea(level, x, y, z, radius, durationTicks, isMagic, areaType);
                
                // 只合并同一世界、同一类型且相互重叠的领域
                for (BoilingArea existingArea : activeAreas) {
                    // Levels are compared by reference, so areas in another dimension never merge,
                    // even at the same coordinates.
                    if (existingArea.getLevel() == level && 
                        existingArea.getAreaType() == areaType && 
                        existingArea.overlapsWith(newArea)) {
                        overlappingAreas.add(existingArea);
                    }
                }
                
                // With no overlap a separate instance is built, and the trigger is applied before
                // it is added to the queue.
                if (overlappingAreas.isEmpty()) {
                    // 没有重叠，正常添加
                    BoilingArea area = new BoilingArea(level, x, y, z, radius, durationTicks, isMagic, areaType);
                    area.onReactionTriggered(triggerEntity, damage, isMagic);
                    activeAreas.add(area);
                } else {
                    // 合并领域
                    BoilingArea targetArea = overlappingAreas.get(0);
                    
                    // 合并其他所有重叠领域到目标领域
                    for (int i = 1; i < overlappingAreas.size(); i++) {
                        // The first overlapping area in queue order survives, and each later one
                        // is merged into it and removed. For example, three overlapping areas
                        // collapse into one before the new area joins.
                        BoilingArea otherArea = overlappingAreas.get(i);
                        targetArea.mergeWith(otherArea);
                        activeAreas.remove(otherArea);
                    }
                    
                    // 合并新领域到目标
                    targetArea.mergeWith(newArea);
                    
                    // 扩展大小和时长
                    int radiusIncrease = areaType == BoilingArea.AreaType.SKILL_SPECIAL ? 3 : (isMagic ? 2 : 1);
                    // Type is checked before damage kind. A magic NORMAL merge asks tryExpand for
                    // +2 radius and +40 ticks, and a physical one asks for +1 and +20. The 3/60
                    // case applies only when SKILL_SPECIAL is passed with merging on, which
                    // addSkillSpecialArea never does.
                    int durationIncrease = areaType == BoilingArea.AreaType.SKILL_SPECIAL ? 60 : (isMagic ? 40 : 20);
                    targetArea.tryExpand(radiusIncrease, durationIncrease, isMagic);
                    
                    // 触发反应
                    targetArea.onReactionTriggered(triggerEntity, damage, isMagic);
                }
            } else {
                // 不与其他领域合并，独立创建
                BoilingArea area = new BoilingArea(level, x, y, z, radius, durationTicks, isMagic, areaType);
                // On the non-merging path areas may overlap freely, and the trigger fires for this
                // area alone.
                area.onReactionTriggered(triggerEntity, damage, isMagic);
                activeAreas.add(area);
            }
        }
    }
    
    /**
     * 添加或合并普通沸腾领域
     */
    public static void addArea(ServerLevel level, double x, double y, double z, int radius, 
                               int durationTicks, boolean isMagic, LivingEntity triggerEntity, float damage) {
        // NORMAL type with merging enabled.
        addArea(level, x, y, z, radius, durationTicks, isMagic, triggerEntity, damage, true, BoilingArea.AreaType.NORMAL);
    }
    
    /**
     * 创建技能特殊沸腾领域（不与其他领域合并）
     */
    public static void addSkillSpecialArea(ServerLevel level, double x, double y, double z, int radius, 
                                           int durationTicks, boolean isMagic, LivingEntity triggerEntity, float damage) {
        // Merging is forced off, so each call adds a separate SKILL_SPECIAL area however much it
        // overlaps.
        addArea(level, x, y, z, radius, durationTicks, isMagic, triggerEntity, damage, false, BoilingArea.AreaType.SKILL_SPECIAL);
    }
    
    /**
     * 检查实体是否在任意沸腾领域内
     */
    public static boolean isEntityInBoilingArea(LivingEntity entity) {
        // Areas exist only in server levels, so a client-side entity returns false without a scan.
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) return false;
        
        for (BoilingArea area : activeAreas) {
            if (area.getLevel() == level && area.containsEntity(entity)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取包含实体的所有领域
     */
    public static List<BoilingArea> getAreasForEntity(LivingEntity entity) {
        // A new list is built on each call. It is empty both on the client side and when nothing
        // matches, and overlapping unmerged areas each appear in it.
        List<BoilingArea> result = new java.util.ArrayList<>();
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) return result;
        
        for (BoilingArea area : activeAreas) {
            if (area.getLevel() == level && area.containsEntity(entity)) {
                result.add(area);
            }
        }
        return result;
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each area ticks once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        
        synchronized (activeAreas) {
            Iterator<BoilingArea> iterator = activeAreas.iterator();
            while (iterator.hasNext()) {
                BoilingArea area = iterator.next();
                boolean shouldKeep = area.tick();
                if (!shouldKeep) {
                    // Removing through the iterator under the lock keeps addArea from choosing a
                    // merge target that is being dropped.
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * 在距离目标位置最近的领域内触发随机水汽爆炸
     */
    public static void triggerExplosionNear(ServerLevel level, double x, double y, double z, double searchRadius, @javax.annotation.Nullable LivingEntity excludeEntity) {
        // 查找最接近目标位置的领域
        BoilingArea closestArea = null;
        double closestDistSq = Double.MAX_VALUE;
        
        for (BoilingArea area : activeAreas) {
            if (area.getLevel() != level) continue;
            
            double dx = area.getCenterX() - x;
            double dz = area.getCenterZ() - z;
            // Distance is horizontal only and Y is ignored. Example: with search radius 5, centers
            // 3 and 4 blocks away give 9 and 16, both under 25, and the area at 9 wins. Equal
            // distances keep the earlier area.
            double distSq = dx * dx + dz * dz;
            
            if (distSq < searchRadius * searchRadius && distSq < closestDistSq) {
                closestDistSq = distSq;
                closestArea = area;
            }
        }
        
        // Nothing happens when no area in this level lies strictly inside the search radius, and a
        // search radius of 0 never matches.
        if (closestArea != null) {
            closestArea.triggerSteamExplosionAtRandomGround(excludeEntity);
        }
    }
    
    /**
     * 清理所有沸腾领域
     */
    public static void clearAll() {
        // Drops every area at once, with no further ticks.
        activeAreas.clear();
    }
    
    /**
     * 获取当前激活的领域数量
     */
    public static int getActiveAreaCount() {
        // On this queue, size() walks every node, so the count is a snapshot that concurrent
        // changes can make stale.
        return activeAreas.size();
    }
    
    /**
     * 获取所有技能特殊领域
     */
    public static List<BoilingArea> getSkillSpecialAreas() {
        List<BoilingArea> result = new java.util.ArrayList<>();
        for (BoilingArea area : activeAreas) {
            // Areas from every level are included, unlike in the entity queries.
            if (area.isSkillSpecial()) {
                result.add(area);
            }
        }
        return result;
    }
}
