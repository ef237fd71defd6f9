/*
 * Server-side entry points for the vending screen: open and refresh resend the current offer
 * snapshot, and buy runs a purchase before resending it with the result message. Every path goes
 * through sendState, which takes the saved data from the player's server, builds a snapshot at the
 * current game time and sends one VendingTradeStatePacket to that player only. The catalog comes
 * from VendingTradeCatalogManager, falling back to VendingTradeCatalog.defaultValue() when that
 * returns null.
 */
package com.norlatix.lwwwwmod.vending;

import com.norlatix.lwwwwmod.network.VendingTradeStatePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class VendingTradeService {
    public static void open(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Only open sets openScreen; refresh and buy send false with their own message and success
        // values.
        sendState(player, true, "", "", true);
    }

    public static void refresh(ServerPlayer player) {
        if (player == null) {
            return;
        }
        sendState(player, false, "", "", true);
    }

    public static void buy(ServerPlayer player, String offerId, String variantId) {
        if (player == null) {
            return;
        }
        VendingTradeSavedData data = data(player);
        if (data == null) {
            return;
        }
        VendingTradeSavedData.BuyResult result = data.tryBuy(player, catalog(), offerId, variantId);
        // The state is resent after a failed buy as well, so the client gets current stock
        // alongside the failure message.
        sendState(player, false, result.messageKey(), result.messageArg(), result.success());
    }

    private static void sendState(ServerPlayer player, boolean openScreen, String messageKey, String messageArg, boolean success) {
        MinecraftServer server = player.m_20194_();
        VendingTradeSavedData data = data(player);
        if (server == null || data == null) {
            return;
        }
        // catalog() is read on each send, so a replaced catalog shows on the next update.
        List<VendingTradeTierEntry> tiers = data.snapshot(catalog(), server.m_129783_().m_46467_());
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new VendingTradeStatePacket(tiers, player.f_36079_, openScreen, messageKey, messageArg, success));
    }

    private static VendingTradeCatalog catalog() {
        VendingTradeCatalog catalog = VendingTradeCatalogManager.get();
        return catalog == null ? VendingTradeCatalog.defaultValue() : catalog;
    }

    private static VendingTradeSavedData data(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return null;
        }
        return VendingTradeSavedData.get(server);
    }

    private VendingTradeService() {
    }
}
