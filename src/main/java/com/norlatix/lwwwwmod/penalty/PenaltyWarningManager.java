/*
 * Keeps per-player warning state in a static concurrent map keyed by the player's UUID: three
 * one-shot warning flags and an end time for the block proximity cooldown. Every static method
 * that takes a Player goes through getPlayerData, which adds a default entry the first time a
 * player is seen. removePlayerData drops an entry. savePlayerData and loadPlayerData convert
 * entries to and from a CompoundTag, so the state survives only if callers save and load it around
 * the map's lifetime.
 */
package com.norlatix.lwwwwmod.penalty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class PenaltyWarningManager {
    // 玩家警告状态数据，使用UUID作为键
    private static final Map<UUID, PlayerWarningData> WARNING_DATA = new ConcurrentHashMap<>();
    
    // 方块接触警告的冷却时间（以游戏刻为单位）
    public static final int BLOCK_COOLDOWN_TICKS = 600; // 30秒冷却
    
    /**
     * 玩家警告数据
     */
    public static class PlayerWarningData {
        private boolean effectRemovedWarned;
        private boolean blockProximityWarned;
        private boolean entityStareWarned;
        /**
         * Absolute game time at which the cooldown ends; 0 means no cooldown for any non-negative
         * game time.
         */
        private long blockCooldownEnd;
        
        public PlayerWarningData() {
            this.effectRemovedWarned = false;
            this.blockProximityWarned = false;
            this.entityStareWarned = false;
            this.blockCooldownEnd = 0;
        }
        
        public boolean hasBeenWarned(PenaltyWarningType type) {
            return switch (type) {
                case EFFECT_REMOVED -> effectRemovedWarned;
                case BLOCK_PROXIMITY -> blockProximityWarned;
                case ENTITY_STARE -> entityStareWarned;
            };
        }
        
        /**
         * Unlike the switch expression in hasBeenWarned, this switch statement compiles without a
         * case for every constant, so a type with no case here would change nothing.
         */
        public void setWarned(PenaltyWarningType type, boolean warned) {
            switch (type) {
                case EFFECT_REMOVED -> effectRemovedWarned = warned;
                case BLOCK_PROXIMITY -> blockProximityWarned = warned;
                case ENTITY_STARE -> entityStareWarned = warned;
            }
        }
        
        public boolean isInBlockCooldown(long gameTime) {
            // The comparison is strict: after setBlockCooldown at time 1000 the end is 1600, so
            // 1599 is in cooldown and 1600 is not.
            return gameTime < blockCooldownEnd;
        }
        
        public void setBlockCooldown(long gameTime) {
            this.blockCooldownEnd = gameTime + BLOCK_COOLDOWN_TICKS;
        }
        
        public void clearBlockCooldown() {
            this.blockCooldownEnd = 0;
        }
        
        // NBT序列化方法
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("EffectRemovedWarned", effectRemovedWarned);
            tag.m_128379_("BlockProximityWarned", blockProximityWarned);
            tag.m_128379_("EntityStareWarned", entityStareWarned);
            tag.m_128356_("BlockCooldownEnd", blockCooldownEnd);
            return tag;
        }
        
        // NBT反序列化方法
        public static PlayerWarningData deserializeNBT(CompoundTag tag) {
            PlayerWarningData data = new PlayerWarningData();
            data.effectRemovedWarned = tag.m_128471_("EffectRemovedWarned");
            data.blockProximityWarned = tag.m_128471_("BlockProximityWarned");
            data.entityStareWarned = tag.m_128471_("EntityStareWarned");
            data.blockCooldownEnd = tag.m_128454_("BlockCooldownEnd");
            return data;
        }
    }
    
    private static PlayerWarningData getPlayerData(Player player) {
        // Creates and stores a default entry on first access, so even read-only queries add the
        // player to the map.
        return WARNING_DATA.computeIfAbsent(player.m_20148_(), k -> new PlayerWarningData());
    }
    
    /**
     * 检查玩家是否已收到过特定类型的警告
     */
    public static boolean hasBeenWarned(Player player, PenaltyWarningType type) {
        return getPlayerData(player).hasBeenWarned(type);
    }
    
    /**
     * 标记玩家已收到特定类型的警告
     */
    public static void markWarned(Player player, PenaltyWarningType type) {
        getPlayerData(player).setWarned(type, true);
    }
    
    /**
     * 重置玩家特定类型的警告状态
     */
    public static void resetWarning(Player player, PenaltyWarningType type) {
        getPlayerData(player).setWarned(type, false);
    }
    
    /**
     * 重置玩家所有警告状态
     */
    public static void resetAllWarnings(Player player) {
        PlayerWarningData data = getPlayerData(player);
        data.setWarned(PenaltyWarningType.EFFECT_REMOVED, false);
        data.setWarned(PenaltyWarningType.BLOCK_PROXIMITY, false);
        data.setWarned(PenaltyWarningType.ENTITY_STARE, false);
        // Unlike resetWarning, this also ends any running block cooldown.
        data.clearBlockCooldown();
    }
    
    /**
     * 检查玩家是否在方块接触警告的冷却期内
     */
    public static boolean isInBlockCooldown(Player player, long gameTime) {
        return getPlayerData(player).isInBlockCooldown(gameTime);
    }
    
    /**
     * 设置玩家的方块接触警告冷却时间
     */
    public static void setBlockCooldown(Player player, long gameTime) {
        getPlayerData(player).setBlockCooldown(gameTime);
    }
    
    /**
     * 清除玩家的警告数据
     */
    public static void removePlayerData(UUID playerUuid) {
        WARNING_DATA.remove(playerUuid);
    }
    
    /**
     * 保存玩家警告数据到NBT
     */
    public static CompoundTag savePlayerData(UUID playerUuid) {
        PlayerWarningData data = WARNING_DATA.get(playerUuid);
        // An unknown player yields a new empty tag rather than null, and nothing is inserted into
        // the map.
        return data != null ? data.serializeNBT() : new CompoundTag();
    }
    
    /**
     * 从NBT加载玩家警告数据
     */
    public static void loadPlayerData(UUID playerUuid, CompoundTag tag) {
        // A null tag, or one this check rejects, leaves any existing entry as it is; a player
        // without an entry later gets defaults from getPlayerData.
        if (tag != null && !tag.m_128456_()) {
            WARNING_DATA.put(playerUuid, PlayerWarningData.deserializeNBT(tag));
        }
    }
}
