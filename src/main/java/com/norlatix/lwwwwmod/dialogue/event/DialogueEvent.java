package com.norlatix.lwwwwmod.dialogue.event;

import net.minecraft.server.level.ServerPlayer;

/**
 * 对话事件接口
 * <p>
 * 用于触发各种游戏逻辑
 */
public interface DialogueEvent {
    /**
     * 执行事件
     *
     * @param player 目标玩家
     * @param data   附加数据（格式由具体事件定义）
     */
    void execute(ServerPlayer player, String data);
}
