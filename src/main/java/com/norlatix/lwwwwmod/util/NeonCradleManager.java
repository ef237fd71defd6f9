/*
 * Keeps one server-wide record of whether the neon cradle spawn cycle is switched on, when a
 * cradle last spawned and which positions are amnesty zones, and saves that record as NBT through
 * SavedData. shouldAttemptSpawn holds the activation, cooldown and initial-wait gates.
 * attemptSpawn checks none of those, so it is meant to run only after shouldAttemptSpawn returns
 * true. attemptSpawn rolls the spawn chance, drops players inside amnesty zones, picks a target
 * and searches rings around players for a clear spot. A successful spawn stamps lastSpawnDay and
 * hasSpawnedThisCycle, which close the gates until the cooldown passes, while
 * triggerFirstActivation and resetSystem switch the cycle on or off.
 */
package com.norlatix.lwwwwmod.util;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.config.HunterSpawnConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Instances come only from get or load, since the constructor is private. Each mutation made
 * inside this class is followed by m_77762_, the SavedData change flag, so the next save writes
 * it; writing the public fields directly from outside skips that flag.
 */
public class NeonCradleManager extends SavedData {
    /**
     * Storage key for this record; changing it makes existing worlds load a fresh default record
     * instead of their saved state.
     */
    private static final String DATA_NAME = "neon_cradle_data";
    
    /**
     * Master switch: while false, shouldAttemptSpawn always returns false.
     */
    public boolean hasBeenTriggered = false;
    /**
     * -1 means never activated, -2 marks a reset that blocks auto-activation, and any other value
     * is the day the cycle was switched on, automatically or by hand.
     */
    public long autoActivatedDay = -1;
    
    // 生成冷却状态
    public long lastSpawnDay = -1;
    /**
     * Set together with lastSpawnDay, which stays -1 until the first spawn. shouldAttemptSpawn
     * clears this flag once the current day reaches lastSpawnDay plus the cooldown.
     */
    public boolean hasSpawnedThisCycle = false;
    
    // 赦免区列表
    private final List<BlockPos> amnestyPositions = new ArrayList<>();
    
    /**
     * attemptSpawn aborts when nextFloat exceeds this, so roughly one call in five goes on to
     * search.
     */
    private static final float SPAWN_CHANCE = 0.20F;
    /**
     * With the max of 200 and a step of 20, the search rings are 200, 180, ..., 40: nine rings in
     * all.
     */
    private static final int MIN_DISTANCE_FROM_PLAYER = 40;
    private static final int MAX_DISTANCE_FROM_PLAYER = 200;
    private static final int MAX_SPAWN_ATTEMPTS = 10;
    private static final int DISTANCE_STEP = 20;
    /**
     * Compared as a squared distance, so the threshold is 1600.
     */
    private static final int MIN_SAFE_DISTANCE_FROM_ANY_PLAYER = 40;
    private static final int MESSAGE_RANGE = 200;
    
    private NeonCradleManager() {}
    
    public static NeonCradleManager get(ServerLevel level) {
        // The storage is reached through the level's server, so a call from any dimension returns
        // the same record.
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        // Loads the record under DATA_NAME if it exists, otherwise creates an empty one via the
        // private constructor.
        return storage.m_164861_(NeonCradleManager::load, NeonCradleManager::new, DATA_NAME);
    }
    
    /**
     * CompoundTag getters return false or 0 for absent keys, so a tag missing "lastSpawnDay" loads
     * 0 rather than the -1 sentinel.
     */
    public static NeonCradleManager load(CompoundTag tag) {
        NeonCradleManager manager = new NeonCradleManager();
        manager.hasBeenTriggered = tag.m_128471_("hasBeenTriggered");
        manager.autoActivatedDay = tag.m_128454_("autoActivatedDay");
        manager.lastSpawnDay = tag.m_128454_("lastSpawnDay");
        manager.hasSpawnedThisCycle = tag.m_128471_("hasSpawnedThisCycle");
        
        // 读取赦免区列表
        ListTag amnestyList = tag.m_128437_("amnestyPositions", 10); // 10 = CompoundTag
        // Type 10 selects only compound entries. Positions are restored in saved order, without
        // the count limit or duplicate check that addAmnestyPosition applies.
        for (int i = 0; i < amnestyList.size(); i++) {
            CompoundTag posTag = amnestyList.m_128728_(i);
            int x = posTag.m_128451_("x");
            int y = posTag.m_128451_("y");
            int z = posTag.m_128451_("z");
            manager.amnestyPositions.add(new BlockPos(x, y, z));
        }
        
        return manager;
    }
    
    @Override
    public @Nonnull CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        tag.m_128379_("hasBeenTriggered", hasBeenTriggered);
        tag.m_128356_("autoActivatedDay", autoActivatedDay);
        tag.m_128356_("lastSpawnDay", lastSpawnDay);
        tag.m_128379_("hasSpawnedThisCycle", hasSpawnedThisCycle);
        
        // 保存赦免区列表
        net.minecraft.nbt.ListTag amnestyList = new net.minecraft.nbt.ListTag();
        for (BlockPos pos : amnestyPositions) {
            net.minecraft.nbt.CompoundTag posTag = new net.minecraft.nbt.CompoundTag();
            posTag.m_128405_("x", pos.m_123341_());
            posTag.m_128405_("y", pos.m_123342_());
            posTag.m_128405_("z", pos.m_123343_());
            amnestyList.add(posTag);
        }
        tag.m_128365_("amnestyPositions", amnestyList);
        
        return tag;
    }
    
    // ==================== 赦免区管理 ====================
    
    public java.util.List<BlockPos> getAmnestyPositions() {
        // Returns a copy, so callers cannot change the list without going through the methods that
        // set the change flag.
        return new ArrayList<>(amnestyPositions);
    }
    
    public boolean addAmnestyPosition(BlockPos pos) {
        // 检查是否达到最大数量
        int max = com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getMaxAmnestyPositions();
        if (amnestyPositions.size() >= max) {
            return false; // 已达到最大数量
        }
        
        // 检查是否已存在相同的位置
        if (amnestyPositions.contains(pos)) {
            return false; // 已经存在相同的位置
        }
        
        // Stores the immutable form, so a mutable position passed in cannot shift after it is
        // added.
        amnestyPositions.add(pos.m_7949_());
        m_77762_();
        return true;
    }
    
    public boolean removeAmnestyPosition(BlockPos pos) {
        // Removal relies on BlockPos equality, so only the exact x, y, z given is removed.
        boolean removed = amnestyPositions.remove(pos);
        if (removed) {
            m_77762_();
        }
        return removed;
    }
    
    public void clearAmnestyPositions() {
        // Skips the change flag when there was nothing to clear.
        if (!amnestyPositions.isEmpty()) {
            amnestyPositions.clear();
            m_77762_();
        }
    }
    
    public boolean isInAnyAmnestyZone(BlockPos pos) {
        // Each zone is a vertical cylinder. With radius 16 and dx=10, dz=12: 100+144=244, which is
        // ≤256, so the position is inside at any height.
        int radius = com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getAmnestyRadius();
        int radiusSq = radius * radius;
        
        for (BlockPos amnestyPos : amnestyPositions) {
            // 只检查XZ平面距离，不管Y轴
            int dx = pos.m_123341_() - amnestyPos.m_123341_();
            int dz = pos.m_123343_() - amnestyPos.m_123343_();
            int horizontalDistSq = dx * dx + dz * dz;
            
            if (horizontalDistSq <= radiusSq) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isPlayerInAmnestyZone(ServerPlayer player) {
        // Uses the player's block position, so only X and Z decide the result.
        return isInAnyAmnestyZone(player.m_20183_());
    }
    
    // ==================== 配置获取方法 ====================
    
    private long getCurrentDay(ServerLevel level) {
        // Whole days of 24000 ticks; for example, a time of 50000 gives day 2.
        return level.m_46468_() / 24000L;
    }
    
    private long getSpawnCooldownDays() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getSpawnCooldownDays();
    }
    
    private long getInitialWaitDays() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getInitialWaitDays();
    }
    
    private boolean isAutoActivate() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.isAutoActivate();
    }
    
    private long getAutoActivateDay() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getAutoActivateDay();
    }
    
    private boolean showActivationMessage() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.showActivationMessage();
    }
    
    private boolean showSpawnMessage() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.showSpawnMessage();
    }
    
    private boolean allowExternalTrigger() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.allowExternalTrigger();
    }
    
    private boolean allowExternalReset() {
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.allowExternalReset();
    }
    
    private boolean isDimensionAllowed(ServerLevel level) {
        // Compares the dimension id in namespace:path form against the configured list.
        return com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig.getSpawnDimensions()
                .contains(level.m_46472_().m_135782_().toString());
    }
    
    // ==================== 自动激活检测 ====================
    
    private boolean checkAutoActivation(ServerLevel level) {
        // The -2 check keeps a reset system from switching itself back on.
        if (isAutoActivate() && !hasBeenTriggered && autoActivatedDay != -2) {
            long currentDay = getCurrentDay(level);
            if (currentDay >= getAutoActivateDay()) {
                hasBeenTriggered = true;
                autoActivatedDay = currentDay;
                // Clearing lastSpawnDay makes canSpawn use the initial wait, measured from world
                // day 0 rather than from the activation day.
                lastSpawnDay = -1;
                hasSpawnedThisCycle = false;
                m_77762_();
                
                if (showActivationMessage()) {
                    sendAutoActivationMessage(level);
                }
                return true;
            }
        }
        return false;
    }
    
    private void sendAutoActivationMessage(ServerLevel level) {
        String msg = "§5世界之外，有东西注意到了你";
        // Goes to every player in the server's list, not only those in this level.
        level.m_7654_().m_6846_().m_11314_().forEach(p -> 
            p.m_213846_(Component.m_237113_(msg))
        );
    }
    
    // ==================== 生成逻辑 ====================
    
    public boolean shouldAttemptSpawn(ServerLevel level) {
        // Auto-activation runs first, so the call that activates the cycle can already report that
        // a spawn is allowed.
        checkAutoActivation(level);
        
        if (!hasBeenTriggered) {
            return false;
        }
        
        long currentDay = getCurrentDay(level);
        
        // Cooldown example: lastSpawnDay 10 with a cooldown of 3 returns false on day 12; on day
        // 13 the flag is cleared and canSpawn decides.
        if (hasSpawnedThisCycle && lastSpawnDay != -1) {
            if (currentDay >= lastSpawnDay + getSpawnCooldownDays()) {
                hasSpawnedThisCycle = false;
                m_77762_();
            } else {
                return false;
            }
        }
        
        return canSpawn(level, currentDay);
    }
    
    private boolean canSpawn(ServerLevel level, long currentDay) {
        if (hasSpawnedThisCycle) {
            return false;
        }
        
        if (!isDimensionAllowed(level)) {
            return false;
        }
        
        // Before the first spawn, the wait is an absolute day count: with an initial wait of 5,
        // day 4 fails and day 5 passes.
        if (lastSpawnDay == -1) {
            return currentDay >= getInitialWaitDays();
        }
        
        return currentDay >= lastSpawnDay + getSpawnCooldownDays();
    }
    
    public void attemptSpawn(ServerLevel level, RandomSource random) {
        // Only the dimension and the chance roll are checked here; trigger and cooldown gates are
        // left to shouldAttemptSpawn.
        checkAutoActivation(level);
        
        if (!isDimensionAllowed(level)) {
            return;
        }
        
        if (random.m_188501_() > SPAWN_CHANCE) {
            return;
        }
        
        List<ServerPlayer> allPlayers = level.m_6907_();
        if (allPlayers.isEmpty()) {
            return;
        }
        
        // 过滤掉在赦免区内的玩家
        List<ServerPlayer> eligiblePlayers = new ArrayList<>();
        // Players standing in an amnesty zone can neither be targeted nor anchor the search.
        for (ServerPlayer player : allPlayers) {
            if (!isPlayerInAmnestyZone(player)) {
                eligiblePlayers.add(player);
            }
        }
        
        // 如果没有合格玩家（所有玩家都在赦免区内），直接返回
        if (eligiblePlayers.isEmpty()) {
            return; // 所有玩家都在赦免区内，不生成
        }
        
        // 优先选择生存/冒险模式的玩家
        List<ServerPlayer> survivalPlayers = new ArrayList<>();
        // Survival and adventure players are preferred as targets; creative or spectator players
        // are picked only when no other eligible player exists.
        for (ServerPlayer player : eligiblePlayers) {
            GameType gt = player.f_8941_.m_9290_();
            if (gt != GameType.CREATIVE && gt != GameType.SPECTATOR) {
                survivalPlayers.add(player);
            }
        }
        
        ServerPlayer targetPlayer;
        if (!survivalPlayers.isEmpty()) {
            targetPlayer = survivalPlayers.get(random.m_188503_(survivalPlayers.size()));
        } else {
            targetPlayer = eligiblePlayers.get(random.m_188503_(eligiblePlayers.size()));
        }
        
        // 尝试在该玩家附近生成
        BlockPos spawnPos = trySpawnNeonCradle(level, targetPlayer, eligiblePlayers, random);
        
        if (spawnPos != null) {
            // Stamping the day and the flag closes the gate until the cooldown has passed.
            lastSpawnDay = getCurrentDay(level);
            hasSpawnedThisCycle = true;
            m_77762_();
            
            if (showSpawnMessage()) {
                sendSpawnMessageToNearbyPlayers(eligiblePlayers, spawnPos, targetPlayer);
            }
        }
    }
    
    private void sendSpawnMessageToNearbyPlayers(List<ServerPlayer> players, BlockPos spawnPos, ServerPlayer targetedPlayer) {
        String msg = String.format("远处传来奇怪的音乐... (%d, %d, %d)", spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_());
        
        // Only eligible players are considered. The targeted player always hears the message;
        // others must be within 200 blocks, compared squared: at 150 blocks, 22500 ≤ 40000.
        for (ServerPlayer player : players) {
            // 只给被针对的玩家和200格内的玩家发送
            if (player.equals(targetedPlayer) ||
                    spawnPos.m_123331_(player.m_20183_()) <= 200.0 * 200.0) {
                player.m_213846_(Component.m_237113_(msg));
            }
        }
    }
    
    /**
     * Tries the chosen player first, then every other eligible player in random order, and stops
     * at the first success.
     */
    private BlockPos trySpawnNeonCradle(ServerLevel level, ServerPlayer initialPlayer,
                                        List<ServerPlayer> allEligiblePlayers, RandomSource random) {
        // 首先尝试在初始玩家附近生成
        BlockPos spawnPos = trySpawnForPlayerAtDistances(level, initialPlayer, allEligiblePlayers, random);
        if (spawnPos != null) {
            return spawnPos;
        }
        
        // 如果初始玩家附近无法生成，尝试在其他玩家附近生成
        List<ServerPlayer> otherPlayers = new ArrayList<>(allEligiblePlayers);
        // Removes the initial player so it is not searched twice.
        otherPlayers.remove(initialPlayer);
        
        // 随机化其他玩家的顺序
        for (int i = otherPlayers.size() - 1; i > 0; i--) {
            // Fisher–Yates shuffle: each index i swaps with a random index from 0 to i, giving
            // every order equal chance.
            int j = random.m_188503_(i + 1);
            ServerPlayer temp = otherPlayers.get(i);
            otherPlayers.set(i, otherPlayers.get(j));
            otherPlayers.set(j, temp);
        }
        
        for (ServerPlayer player : otherPlayers) {
            spawnPos = trySpawnForPlayerAtDistances(level, player, allEligiblePlayers, random);
            if (spawnPos != null) {
                return spawnPos;
            }
        }
        
        return null;
    }
    
    /**
     * Searches from the farthest ring inward, three random angles per ring, for at most 27 tries
     * per player, and spawns the cradle at the first point that passes every check.
     */
    private BlockPos trySpawnForPlayerAtDistances(ServerLevel level, ServerPlayer player,
                                                 List<ServerPlayer> allEligiblePlayers, RandomSource random) {
        // 检查该玩家是否在赦免区内
        if (isPlayerInAmnestyZone(player)) {
            return null;
        }
        
        BlockPos ppos = player.m_20183_();
        
        for (int distance = MAX_DISTANCE_FROM_PLAYER; distance >= MIN_DISTANCE_FROM_PLAYER; distance -= DISTANCE_STEP) {
            for (int attempt = 0; attempt < 3; attempt++) {
                double angle = random.m_188500_() * 2.0 * Math.PI;
                // Offsets are truncated toward zero, so a point can fall slightly inside the ring
                // radius.
                int x = ppos.m_123341_() + (int)(Math.cos(angle) * distance);
                int z = ppos.m_123343_() + (int)(Math.sin(angle) * distance);
                
                // Points whose column fails the level check at y 0 are skipped before the
                // heightmap is read.
                if (!level.m_46749_(new BlockPos(x, 0, z))) {
                    continue;
                }
                
                // The MOTION_BLOCKING heightmap gives the first open position above the column's
                // blocking surface.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos spawnPos = new BlockPos(x, y, z);
                
                if (!isValidSpawnPosition(level, spawnPos)) {
                    continue;
                }
                
                // 检查是否安全距离（远离所有玩家）
                if (!isSafeDistanceFromAllPlayers(spawnPos, allEligiblePlayers)) {
                    continue;
                }
                
                // 确保生成位置在任何赦免区之外
                if (isInAnyAmnestyZone(spawnPos)) {
                    continue; // 生成位置在赦免区内，跳过
                }
                
                // If the entity type yields no entity, the loop moves to the next attempt instead
                // of failing.
                Entity cradle = EntityRegister.NEON_CRADLE.get().m_20615_(level);
                if (cradle != null) {
                    // The +0.5 offsets centre the cradle on the block.
                    cradle.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    level.m_7967_(cradle);
                    
                    // Each successful spawn also switches on the hunter manager when the hunter
                    // config allows it.
                    if (HunterSpawnConfig.isHunterSpawnEnabled()) {
                        HunterSpawnManager.get(level).enable();
                    }
                    
                    return spawnPos;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Distance is checked in 3D against every eligible player except those in creative or
     * spectator mode; any player closer than 40 blocks rejects the spot.
     */
    private boolean isSafeDistanceFromAllPlayers(BlockPos pos, List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            GameType gt = player.f_8941_.m_9290_();
            if (gt != GameType.CREATIVE && gt != GameType.SPECTATOR) {
                double distSqr = pos.m_123331_(player.m_20183_());
                if (distSqr < MIN_SAFE_DISTANCE_FROM_ANY_PLAYER * MIN_SAFE_DISTANCE_FROM_ANY_PLAYER) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private BlockPos findSpawnPositionNearPlayer(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos ppos = player.m_20183_();
        
        // Picks a uniform radius in [40, 200) and a uniform angle, then snaps Y to the heightmap
        // without any further checks.
        double distance = MIN_DISTANCE_FROM_PLAYER + random.m_188500_() * (MAX_DISTANCE_FROM_PLAYER - MIN_DISTANCE_FROM_PLAYER);
        double angle = random.m_188500_() * 2.0 * Math.PI;
        
        int x = ppos.m_123341_() + (int)(Math.cos(angle) * distance);
        int z = ppos.m_123343_() + (int)(Math.sin(angle) * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        
        return new BlockPos(x, y, z);
    }
    
    private boolean isValidSpawnPosition(ServerLevel level, BlockPos pos) {
        // The block beneath must pass one state test, and the spawn block and the blocks above
        // must pass another.
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }
        if (!level.m_8055_(pos).m_60795_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }
        // The column must stay clear for ten blocks above the spawn block.
        for (int i = 1; i <= 10; i++) {
            if (!level.m_8055_(pos.m_6630_(i)).m_60795_()) {
                return false;
            }
        }
        return true;
    }
    
    // ==================== 外部接口 ====================
    
    public void triggerFirstActivation(ServerLevel level, ServerPlayer player) {
        // When config forbids a manual trigger, only the calling player is told; a null player
        // gets no message.
        if (!allowExternalTrigger()) {
            if (player != null) {
                player.m_213846_(Component.m_237113_("§c系统已被配置为禁止主动激活"));
            }
            return;
        }
        
        // Triggering an already active cycle does nothing, so the cooldown state is kept.
        if (!hasBeenTriggered) {
            hasBeenTriggered = true;
            autoActivatedDay = getCurrentDay(level);
            lastSpawnDay = -1;
            hasSpawnedThisCycle = false;
            m_77762_();
            
            if (showActivationMessage() && player != null) {
                player.m_213846_(Component.m_237113_("§a今后将会有霓光摇篮曲出现在你的世界中"));
            }
        }
    }
    
    public void resetSystem(ServerPlayer player) {
        if (!allowExternalReset()) {
            if (player != null) {
                player.m_213846_(Component.m_237113_("§c系统已被配置为禁止主动关闭"));
            }
            return;
        }
        
        // Amnesty positions are left untouched by a reset. Only clearAmnestyPositions removes
        // them. An autoActivatedDay of -2 marks the reset, so auto-activation does not bring the
        // system back; only a manual trigger does.
        hasBeenTriggered = false;
        // Day -2 is the marker that checkAutoActivation and getSpawnStatus read as reset.
        autoActivatedDay = -2;
        lastSpawnDay = -1;
        hasSpawnedThisCycle = false;
        m_77762_();
        
        if (player != null) {
            player.m_213846_(Component.m_237113_("§a霓光摇篮曲不会再出现了"));
        }
    }
    
    public void resetSystem() {
        // The cast selects the ServerPlayer overload; the config gate still applies, but no
        // message is sent.
        resetSystem((ServerPlayer) null);
    }
    
    public boolean hasBeenTriggered() {
        return hasBeenTriggered;
    }
    
    /**
     * Builds the current day, the last spawn day and the cycle flag, then lists every closed gate
     * joined by spaces, or notes that only the chance roll remains.
     */
    public String getSpawnStatus(ServerLevel level) {
        long currentDay = getCurrentDay(level);
        long timeOfDay = level.m_46468_() % 24000L;
        String dimension = level.m_46472_().m_135782_().toString();
        
        StringBuilder status = new StringBuilder();
        status.append(String.format("当前天数: %d, 上次生成天数: %d, 本周期已生成: %b", 
            currentDay, lastSpawnDay, hasSpawnedThisCycle));
        
        List<String> unmetConditions = new ArrayList<>();
        
        if (!hasBeenTriggered) {
            if (isAutoActivate() && autoActivatedDay != -2) {
                unmetConditions.add(String.format("将在第%d天自动激活", getAutoActivateDay()));
            } else {
                if (!allowExternalTrigger()) {
                    unmetConditions.add("系统已禁用外部触发");
                } else {
                    unmetConditions.add("未激活");
                }
            }
        }
        
        if (!isDimensionAllowed(level)) {
            unmetConditions.add("不在允许的维度中");
        }
        
        if (hasSpawnedThisCycle) {
            unmetConditions.add("本周期已生成");
        }
        
        long cooldownDays = getSpawnCooldownDays();
        if (lastSpawnDay != -1) {
            // For example, with lastSpawnDay 10, a cooldown of 3 and day 11, this reports 2 days
            // left.
            long daysUntilNextChance = (lastSpawnDay + cooldownDays) - currentDay;
            if (currentDay < lastSpawnDay + cooldownDays) {
                unmetConditions.add(String.format("还需%d天冷却", daysUntilNextChance));
            }
        }
        
        // The initial-wait message appears only before the first spawn, matching canSpawn.
        if (lastSpawnDay == -1 && currentDay < getInitialWaitDays()) {
            unmetConditions.add(String.format("天数不足(需要%d天)", getInitialWaitDays()));
        }
        
        // Amnesty zones and the presence of players are not checked here, so a status saying all
        // conditions are met can still produce no spawn.
        if (unmetConditions.isEmpty()) {
            status.append(", 所有条件已满足，等待概率触发");
        } else {
            status.append(", 未满足条件: ").append(String.join(" ", unmetConditions));
        }
        
        return status.toString();
    }
}
