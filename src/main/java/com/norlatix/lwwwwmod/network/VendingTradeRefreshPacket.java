/*
 * Empty client-to-server message: encode writes nothing and decode returns a new instance. handle
 * queues a call to VendingTradeService.refresh for the sending player and skips it when there is
 * no sender.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.vending.VendingTradeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Open trade screen's periodic request for a fresh vending state. It has no payload. */
public class VendingTradeRefreshPacket {

    public static void encode(VendingTradeRefreshPacket msg, FriendlyByteBuf buffer) {
    }

    public static VendingTradeRefreshPacket decode(FriendlyByteBuf buffer) {
        return new VendingTradeRefreshPacket();
    }

    public static void handle(VendingTradeRefreshPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                VendingTradeService.refresh(player);
            }
        });
        // Runs before the queued refresh, which happens later, when the queued work is executed.
        ctx.get().setPacketHandled(true);
    }
}
