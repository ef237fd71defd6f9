/*
 * Dialogue event that ignores its data string and simply passes the player to
 * VendingTradeService.open.
 */
package com.norlatix.lwwwwmod.dialogue.event;

import com.norlatix.lwwwwmod.vending.VendingTradeService;

import net.minecraft.server.level.ServerPlayer;

/** 为该玩家打开售货机交易界面。 */
public class OpenVendingTradeEvent implements DialogueEvent {

    @Override
    public void execute(ServerPlayer player, String eventData) {
        VendingTradeService.open(player);
    }
}
