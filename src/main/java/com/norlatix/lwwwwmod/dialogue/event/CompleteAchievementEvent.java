/*
 * Dialogue event that completes one advancement for a player, named by the data string as a
 * namespaced id such as "modid:advancement_name". It looks the id up, stops if the player's
 * progress already reports the advancement done, and otherwise awards each criterion that progress
 * lists before sending the progress to the player. A null player, blank data, an unparsable id or
 * an unknown advancement each end the call with a log line and no change.
 */
package com.norlatix.lwwwwmod.dialogue.event;

import com.norlatix.lwwwwmod.LwwwwMod;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 完成成就对话事件
 * <p>
 * 数据格式: 成就ID（例如 "modid:advancement_name"）
 * 功能: 直接完成指定的成就
 */
public class CompleteAchievementEvent implements DialogueEvent {

    @Override
    public void execute(ServerPlayer player, String data) {
        if (player == null || data == null || data.trim().isEmpty()) {
            LwwwwMod.LOGGER.warn("CompleteAchievementEvent: 玩家或成就ID为空");
            return;
        }

        // 解析成就ID
        ResourceLocation achievementId;
        try {
            // The data is trimmed here, so input such as " modid:x " still parses. Any exception
            // from the constructor, for example for characters an id cannot contain, is logged and
            // ends the call.
            achievementId = new ResourceLocation(data.trim());
        } catch (Exception e) {
            LwwwwMod.LOGGER.error("CompleteAchievementEvent: 无效的成就ID格式 '{}'", data);
            return;
        }

        // 获取成就
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(achievementId);
        if (advancement == null) {
            LwwwwMod.LOGGER.warn("CompleteAchievementEvent: 未找到成就 '{}'", achievementId);
            return;
        }

        // 检查是否已经完成
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // A finished advancement is skipped, so running the same dialogue again grants nothing and
        // sends no second sync.
        if (progress.m_8193_()) {
            LwwwwMod.LOGGER.debug("CompleteAchievementEvent: 成就 '{}' 已经完成", achievementId);
            return;
        }

        // 完成成就的所有标准
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }

        // 同步成就进度到客户端
        player.m_8960_().m_135992_(player);

        LwwwwMod.LOGGER.debug("CompleteAchievementEvent: 完成成就 '{}'", achievementId);
    }
}
