/*
 * Dialogue event that switches the neon cradle system of the player's server level on or off, as
 * chosen by the data string.
 */
package com.norlatix.lwwwwmod.dialogue.event;

import com.norlatix.lwwwwmod.util.NeonCradleManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 霓虹摇篮开关对话事件
 */
public class NeonCradleToggleEvent implements DialogueEvent {

    @Override
    public void execute(ServerPlayer player, String data) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        NeonCradleManager manager = NeonCradleManager.get(serverLevel);

        // The comparison ignores case, and the literal is the receiver, so null data or any other
        // text does nothing. "enable" acts only while hasBeenTriggered is false.
        if ("enable".equalsIgnoreCase(data)) {
            if (!manager.hasBeenTriggered()) {
                // 仅在尚未触发过时执行首次激活
                manager.triggerFirstActivation(serverLevel, player);
            }
        } else if ("disable".equalsIgnoreCase(data)) {
            manager.resetSystem(player);
        }
    }
}
