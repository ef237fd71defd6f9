/*
 * Runs a throttled server-tick check that may spawn one horror entity near a randomly chosen
 * eligible player, then holds off until a configured number of in-game days has passed. The state
 * lives in a SavedData record: lastSpawnDay and hasSpawnedThisCycle are written to NBT and read
 * back under fixed keys, and each change is marked dirty so it is saved. On each check the
 * cooldown is cleared first, then players are filtered by dimension, time of day, day count and
 * distance from the origin. A spawn is tried only after a chance roll. getSpawnStatus reports the
 * same conditions as text.
 */
package com.norlatix.lwwwwmod.spawn;

import com.norlatix.lwwwwmod.config.HorrorSpawnConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class HorrorSpawnManager extends SavedData {
    /**
     * Name under which the data storage files this record; with a different name, previously saved
     * state would not be found.
     */
    private static final String DATA_NAME = "horror_spawn_data";
    
    /**
     * -1 means no spawn has happened yet; both the reset check and the cooldown check in
     * getSpawnStatus skip this value.
     */
    private long lastSpawnDay = -1;
    /**
     * Set from a successful spawn until the cooldown has elapsed; while it is set, onServerTick
     * returns before looking at players.
     */
    private boolean hasSpawnedThisCycle = false;
    /**
     * One shared generator drives the player choice, the chance roll, the type roll and the spawn
     * offsets.
     */
    private static final Random random = new Random();
    
    /**
     * Private, so instances come only from get, which passes it as the factory for a missing
     * record, or from load.
     */
    private HorrorSpawnManager() {}
    
    /**
     * Always reads from the level returned by the server's m_129783_(), the same level
     * onServerTick uses, so every caller shares one record whatever level it passes.
     */
    public static HorrorSpawnManager get(ServerLevel level) {
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        // Restores the record through load when saved data exists, otherwise builds one with
        // default fields.
        return storage.m_164861_(HorrorSpawnManager::load, HorrorSpawnManager::new, DATA_NAME);
    }
    
    /**
     * Reads the same two keys that m_7176_ writes, so a key renamed in one place must be renamed
     * in the other.
     */
    public static HorrorSpawnManager load(CompoundTag nbt) {
        HorrorSpawnManager manager = new HorrorSpawnManager();
        manager.lastSpawnDay = nbt.m_128454_("lastSpawnDay");
        manager.hasSpawnedThisCycle = nbt.m_128471_("hasSpawnedThisCycle");
        return manager;
    }
    
    @Nonnull
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag nbt) {
        // Writes the counterpart of load; nothing reaches disk unless the manager was marked dirty
        // after a change.
        nbt.m_128356_("lastSpawnDay", lastSpawnDay);
        nbt.m_128379_("hasSpawnedThisCycle", hasSpawnedThisCycle);
        return nbt;
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the END phase and only when the server counter is a multiple of 100, so a
        // check runs at most once every 100 ticks rather than on every tick.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 100 != 0) return;
        
        ServerLevel overworld = event.getServer().m_129783_();
        HorrorSpawnManager manager = get(overworld);
        // A day lasts 24000 ticks, so a time of 50000 gives day 2.
        long currentDay = overworld.m_46468_() / 24000L;
        long cooldownDays = HorrorSpawnConfig.getSpawnCooldownDays();
        
        // 检查是否应该重置本周期的生成状态
        if (manager.hasSpawnedThisCycle && manager.lastSpawnDay != -1) {
            // The flag clears once cooldownDays have passed: with a last spawn on day 5 and a
            // cooldown of 3, it clears from day 8.
            if (currentDay >= manager.lastSpawnDay + cooldownDays) {
                manager.hasSpawnedThisCycle = false;
                manager.m_77762_(); // 标记数据为脏，待保存
            }
        }
        
        // 如果本周期已经生成过了，直接返回
        if (manager.hasSpawnedThisCycle) return;
        
        // 检查符合生成条件的玩家
        List<ServerPlayer> eligiblePlayers = new ArrayList<>();
        // Every online player is tested, whatever dimension they are in.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (manager.isPlayerEligible(player)) {
                eligiblePlayers.add(player);
            }
        }
        
        if (eligiblePlayers.isEmpty()) return;
        
        // 随机选择一个玩家
        ServerPlayer selectedPlayer = eligiblePlayers.get(random.nextInt(eligiblePlayers.size()));
        
        // The roll comes after a player is chosen, so a failed roll simply waits for the next
        // check; with chance 0.1, about one check in ten goes on.
        if (random.nextDouble() < HorrorSpawnConfig.getSpawnChance()) {
            // The day and the flag change only when a spawn actually happened, so failed placement
            // leaves the cycle open for the next check.
            if (manager.attemptSpawnHorror(selectedPlayer)) {
                manager.lastSpawnDay = currentDay;
                manager.hasSpawnedThisCycle = true;
                manager.m_77762_(); // 标记数据为脏
            }
        }
    }
    
    /**
     * All four conditions must pass, and getSpawnStatus repeats them as unmet conditions, so a
     * change here belongs there too.
     */
    private boolean isPlayerEligible(ServerPlayer player) {
        // The dimension is compared as the string form of its key against the configured list.
        String dimensionId = player.m_9236_().m_46472_().m_135782_().toString();
        
        if (!HorrorSpawnConfig.getSpawnDimensions().contains(dimensionId)) {
            return false;
        }
        
        // Rejects the player while m_46461_() is true, which getSpawnStatus reports as daytime.
        if (player.m_9236_().m_46461_()) {
            return false;
        }
        
        // The day count here comes from the player's own level, while onServerTick uses the
        // overworld.
        long currentDay = player.m_9236_().m_46468_() / 24000L;
        long initialWaitDays = HorrorSpawnConfig.getInitialWaitDays();
        if (currentDay < initialWaitDays) {
            return false;
        }
        
        BlockPos playerPos = player.m_20183_();
        double minDistanceFromOrigin = HorrorSpawnConfig.getMinDistanceFromOrigin();
        
        // Horizontal distance that ignores y; casting to double before multiplying avoids int
        // overflow, since x = 50000 squared already exceeds the int range.
        double distanceFromOrigin = Math.sqrt((double) playerPos.m_123341_() * playerPos.m_123341_() + 
                                             (double) playerPos.m_123343_() * playerPos.m_123343_());
        
        return distanceFromOrigin >= minDistanceFromOrigin;
    }
    
    /**
     * Lists enabled types in a fixed order, WAYFARER then TWIST_AROUND; the list is empty when
     * both are disabled.
     */
    private List<HorrorType> getAvailableHorrors() {
        List<HorrorType> available = new ArrayList<>();
        if (HorrorSpawnConfig.isWayfarerEnabled()) {
            available.add(HorrorType.WAYFARER);
        }
        if (HorrorSpawnConfig.isTwistAroundEnabled()) {
            available.add(HorrorType.TWIST_AROUND);
        }
        return available;
    }
    
    /**
     * Returns null when nothing can be chosen; a single enabled type is returned whatever the
     * weights are.
     */
    private HorrorType selectHorrorByWeight() {
        int wayfarerWeight = HorrorSpawnConfig.getWayfarerWeight();
        int twistWeight = HorrorSpawnConfig.getTwistAroundWeight();
        boolean wayfarerEnabled = HorrorSpawnConfig.isWayfarerEnabled();
        boolean twistEnabled = HorrorSpawnConfig.isTwistAroundEnabled();
        
        if (!wayfarerEnabled && !twistEnabled) {
            return null;
        }
        
        if (wayfarerEnabled && !twistEnabled) {
            return HorrorType.WAYFARER;
        }
        if (!wayfarerEnabled && twistEnabled) {
            return HorrorType.TWIST_AROUND;
        }
        
        // With weights 3 and 1 the roll is 0..3: 0 to 2 pick WAYFARER and 3 picks TWIST_AROUND. A
        // total of zero or less is refused because nextInt needs a positive bound.
        int totalWeight = wayfarerWeight + twistWeight;
        if (totalWeight <= 0) {
            return null;
        }
        
        int roll = random.nextInt(totalWeight);
        if (roll < wayfarerWeight) {
            return HorrorType.WAYFARER;
        } else {
            return HorrorType.TWIST_AROUND;
        }
    }
    
    /**
     * Picks the type once, then tries up to 20 random positions; it returns true on the first
     * spawn and false if all 20 fail.
     */
    private boolean attemptSpawnHorror(ServerPlayer player) {
        HorrorType selectedType = selectHorrorByWeight();
        if (selectedType == null) {
            return false;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        
        double minDistance = HorrorSpawnConfig.getMinDistanceFromPlayer();
        double maxDistance = HorrorSpawnConfig.getMaxDistanceFromPlayer();
        
        for (int attempts = 0; attempts < 20; attempts++) {
            BlockPos spawnPos = findSpawnPositionNearPlayer(player, minDistance, maxDistance);
            // Skips a candidate that failed placement or has block light above 7.
            if (spawnPos == null || !isDarkEnough(level, spawnPos)) {
                continue;
            }

            // 1. 创建一个临时的实体副本，用于空间碰撞检测
            LivingEntity tempEntity = selectedType.createEntity(level);
            if (tempEntity == null) continue;

            // 2. 将临时实体的位置设置为待生成位置
            tempEntity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            // 3. 对临时实体进行空间检测
            //    无碰撞表示位置无阻碍，适合生成
            if (level.m_45786_(tempEntity)) {
                // 4. 检查通过后，再创建用于最终生成的“真正”实体
                LivingEntity horror = selectedType.createEntity(level);
                if (horror != null) {
                    // 5. 设置真正实体的位置并生成
                    horror.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    level.m_7967_(horror);
                    return true; // 成功生成，立即返回
                }
            }
            // 如果位置有阻碍，临时实体会被自动丢弃，进入下一次尝试
        }
        
        return false;
    }
    
    /**
     * Picks a random distance between min and max and a random angle around the player, then takes
     * the surface height of that column; distance 20 at angle 0 gives x + 20 and the same z.
     */
    private BlockPos findSpawnPositionNearPlayer(ServerPlayer player, double minDistance, double maxDistance) {
        BlockPos playerPos = player.m_20183_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        
        double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
        double angle = random.nextDouble() * 2 * Math.PI;
        
        // The cast to int truncates toward zero, so the offset can fall up to one block short of
        // the chosen distance.
        int x = playerPos.m_123341_() + (int)(Math.cos(angle) * distance);
        int z = playerPos.m_123343_() + (int)(Math.sin(angle) * distance);
        
        // y comes from the MOTION_BLOCKING heightmap, so the candidate sits on that column's
        // surface rather than at the player's height.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        
        BlockPos spawnPos = new BlockPos(x, y, z);
        
        if (isValidSpawnPosition(level, spawnPos)) {
            return spawnPos;
        }
        
        return null;
    }
    
    private static boolean isValidSpawnPosition(ServerLevel level, BlockPos pos) {
        // Judges the block beneath pos: leaves are refused outright, and otherwise m_60838_ on
        // that block decides.
        BlockState groundState = level.m_8055_(pos.m_7495_());
        return !(groundState.m_60734_() instanceof LeavesBlock) &&
               groundState.m_60838_(level, pos.m_7495_());
    }
    
    /**
     * Only block light is measured, so sky light plays no part; a level of 7 or less passes.
     */
    private static boolean isDarkEnough(ServerLevel level, BlockPos pos) {
        int blockLight = level.m_45517_(LightLayer.BLOCK, pos);
        return blockLight <= 7;
    }
    
    /**
     * Builds one line of text: the current values, the enabled types with their weights, then
     * either the all-met note or the unmet conditions joined by spaces. It changes no state.
     */
    public String getSpawnStatus(ServerPlayer player) {
        long currentDay = player.m_9236_().m_46468_() / 24000L;
        boolean isNight = !player.m_9236_().m_46461_();
        BlockPos playerPos = player.m_20183_();
        double distanceFromOrigin = Math.sqrt((double) playerPos.m_123341_() * playerPos.m_123341_() + 
                                             (double) playerPos.m_123343_() * playerPos.m_123343_());
        
        StringBuilder status = new StringBuilder();
        status.append(String.format("当前天数: %d, 时间: %d (%s), 上次生成天数: %d, 本周期已生成: %b, 距离原点: %.1f格",
            currentDay, player.m_9236_().m_46468_() % 24000, isNight ? "夜晚" : "白天", 
            lastSpawnDay, hasSpawnedThisCycle, distanceFromOrigin));
        
        List<String> unmetConditions = new ArrayList<>();
        String dimensionId = player.m_9236_().m_46472_().m_135782_().toString();
        if (!HorrorSpawnConfig.getSpawnDimensions().contains(dimensionId)) {
            unmetConditions.add("不在允许的维度中");
        }
        if (!isNight) {
            unmetConditions.add("不是夜晚");
        }
        if (currentDay < HorrorSpawnConfig.getInitialWaitDays()) {
            unmetConditions.add("天数不足(需要" + HorrorSpawnConfig.getInitialWaitDays() + "天)");
        }
        if (distanceFromOrigin < HorrorSpawnConfig.getMinDistanceFromOrigin()) {
            unmetConditions.add("距离原点过近(需要" + HorrorSpawnConfig.getMinDistanceFromOrigin() + "格)");
        }
        if (hasSpawnedThisCycle) {
            unmetConditions.add("本周期已生成");
        }
        
        long cooldownDays = HorrorSpawnConfig.getSpawnCooldownDays();
        // Days left are the last spawn day plus the cooldown minus today: a spawn on day 5 with a
        // cooldown of 3, seen on day 6, reports 2.
        if (lastSpawnDay != -1 && currentDay < lastSpawnDay + cooldownDays) {
            unmetConditions.add("还需" + (lastSpawnDay + cooldownDays - currentDay) + "天冷却");
        }
        
        List<String> enabledHorrors = new ArrayList<>();
        if (HorrorSpawnConfig.isWayfarerEnabled()) {
            enabledHorrors.add(String.format("陌路旅人(权重:%d)", HorrorSpawnConfig.getWayfarerWeight()));
        }
        if (HorrorSpawnConfig.isTwistAroundEnabled()) {
            enabledHorrors.add(String.format("“扭来扭去”(权重:%d)", HorrorSpawnConfig.getTwistAroundWeight()));
        }
        status.append(", 可用生物: ").append(enabledHorrors.isEmpty() ? "无" : String.join("/", enabledHorrors));

        if (unmetConditions.isEmpty()) {
            status.append(", 所有条件已满足，等待生成");
        } else {
            status.append(", 未满足条件: ").append(String.join(" ", unmetConditions));
        }
        
        return status.toString();
    }
}
