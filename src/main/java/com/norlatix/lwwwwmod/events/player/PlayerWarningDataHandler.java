/*
 * Keeps per-player warning data for the penalty system in a compound tag under WARNING_DATA_KEY in
 * each player's persistent data, and moves it between that tag and PenaltyWarningManager.
 * Dimension changes and logout write the manager's data into the tag, and logout then drops the
 * player from the manager. A death clone or a respawn reads the tag back into the manager under
 * the player's UUID.
 */
package com.norlatix.lwwwwmod.events.player;

import com.norlatix.lwwwwmod.penalty.PenaltyWarningManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 玩家警告数据持久化处理器
 * 处理死亡重生、跨维度等场景下的警告系统数据同步
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class PlayerWarningDataHandler {

    private static final String WARNING_DATA_KEY = "NeonPenaltyWarningData";

    /**
     * 玩家克隆事件（死亡后创建新实体）
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only clones caused by death copy the tag here; any other clone passes through untouched.
        if (event.isWasDeath()) {
            ServerPlayer oldPlayer = (ServerPlayer) event.getOriginal();
            ServerPlayer newPlayer = (ServerPlayer) event.getEntity();

            // 获取警告数据并复制到新玩家
            CompoundTag oldData = oldPlayer.getPersistentData();
            if (oldData.m_128441_(WARNING_DATA_KEY)) {
                CompoundTag warningData = oldData.m_128469_(WARNING_DATA_KEY);
                newPlayer.getPersistentData().m_128365_(WARNING_DATA_KEY, warningData);

                // 重新加载到管理器
                PenaltyWarningManager.loadPlayerData(newPlayer.m_20148_(), warningData);
            }
        }
    }

    /**
     * 玩家维度切换事件
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 保存警告数据到持久化存储
            savePlayerData(player);
        }
    }

    /**
     * 玩家登出事件
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 保存并清理数据
            savePlayerData(player);
            // The tag is written before removePlayerData so the manager's data for this player is
            // read while the player is still registered.
            PenaltyWarningManager.removePlayerData(player.m_20148_());
        }
    }

    /**
     * 玩家重生事件
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 从持久化存储加载警告数据
            CompoundTag playerData = player.getPersistentData();
            // Forge fires Clone before PlayerRespawnEvent, so on a death respawn onPlayerClone has
            // already copied the tag onto this player and this reads that copy; with no tag the
            // manager is left unchanged.
            if (playerData.m_128441_(WARNING_DATA_KEY)) {
                CompoundTag warningData = playerData.m_128469_(WARNING_DATA_KEY);
                PenaltyWarningManager.loadPlayerData(player.m_20148_(), warningData);
            }
        }
    }

    /**
     * 保存玩家警告数据到持久化存储
     */
    private static void savePlayerData(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();
        CompoundTag warningData = PenaltyWarningManager.savePlayerData(player.m_20148_());
        playerData.m_128365_(WARNING_DATA_KEY, warningData);
    }
}
