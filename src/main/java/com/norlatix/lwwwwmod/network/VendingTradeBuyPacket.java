/*
 * Sends a vending purchase request from client to server, made up of an offer id and a variant id.
 * On the server thread, VendingTradeService.buy carries it out for the sending player.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.vending.VendingTradeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Player request to execute one vending trade on the server. */
public class VendingTradeBuyPacket {

    private final String offerId;
    private final String variantId;

    public VendingTradeBuyPacket(String offerId, String variantId) {
        // Null ids are turned into empty strings, so encode never writes null.
        this.offerId = offerId != null ? offerId : "";
        this.variantId = variantId != null ? variantId : "";
    }

    public static void encode(VendingTradeBuyPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.offerId);
        buffer.m_130070_(msg.variantId);
    }

    public static VendingTradeBuyPacket decode(FriendlyByteBuf buffer) {
        return new VendingTradeBuyPacket(buffer.m_130277_(), buffer.m_130277_());
    }

    public static void handle(VendingTradeBuyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                // The ids are passed on unchecked. This handler only drops packets that have no
                // sending player.
                VendingTradeService.buy(player, msg.offerId, msg.variantId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
