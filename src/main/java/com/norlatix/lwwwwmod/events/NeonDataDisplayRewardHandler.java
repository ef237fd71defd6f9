/*
 * Acts as a dialogue event that hands out a reward item only once per player. It records a boolean
 * flag in the player's persistent data and then passes the item id to GiveItemEvent.giveItem.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.dialogue.event.DialogueEvent;
import com.norlatix.lwwwwmod.dialogue.event.GiveItemEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class NeonDataDisplayRewardHandler implements DialogueEvent {
    private static final String REWARDED_KEY = "NeonDataDisplayRewarded";

    @Override
    public void execute(ServerPlayer player, String itemId) {
        if (player == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Once the flag is true, every later run of this event does nothing for that player.
        if (data.m_128471_(REWARDED_KEY)) {
            return;
        }
        // The flag is set before the item is given, so the reward is not repeated even if the same
        // event runs again.
        data.m_128379_(REWARDED_KEY, true);
        GiveItemEvent.giveItem(player, itemId);
    }
}
