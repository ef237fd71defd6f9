/*
 * Carries vending trade state: a list of tier entries, the player's XP, an open-screen flag, a
 * message key with one argument, and a success flag. decode reads these fields in the same order
 * that encode writes them. handle passes them unchanged to VendingTradeScreen.handleState on the
 * client's main thread.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.screen.VendingTradeScreen;
import com.norlatix.lwwwwmod.vending.VendingTradeTierEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class VendingTradeStatePacket {
    private final List<VendingTradeTierEntry> tiers;
    private final int playerXp;
    private final boolean openScreen;
    private final String messageKey;
    private final String messageArg;
    private final boolean success;

    public VendingTradeStatePacket(List<VendingTradeTierEntry> tiers, int playerXp, boolean openScreen,
                                   String messageKey, String messageArg, boolean success) {
        // Null tiers and null message strings become an empty list and empty strings, so encode
        // can call size() and write both strings without null checks.
        this.tiers = tiers != null ? tiers : List.of();
        this.playerXp = playerXp;
        this.openScreen = openScreen;
        this.messageKey = messageKey != null ? messageKey : "";
        this.messageArg = messageArg != null ? messageArg : "";
        this.success = success;
    }

    public static void encode(VendingTradeStatePacket msg, FriendlyByteBuf buf) {
        // The tier count is written first so decode knows how many entries to read before the
        // fixed fields. Each entry writes itself through VendingTradeTierEntry.write, which must
        // stay in step with VendingTradeTierEntry.read.
        buf.m_130130_(msg.tiers.size());
        for (VendingTradeTierEntry e : msg.tiers) {
            e.write(buf);
        }
        buf.writeInt(msg.playerXp);
        buf.writeBoolean(msg.openScreen);
        buf.m_130070_(msg.messageKey);
        buf.m_130070_(msg.messageArg);
        buf.writeBoolean(msg.success);
    }

    public static VendingTradeStatePacket decode(FriendlyByteBuf buf) {
        // Clamp the received tier count to guard against oversized payloads
        int n = Math.min(Math.max(0, buf.m_130242_()), 64);
        List<VendingTradeTierEntry> tiers = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            tiers.add(VendingTradeTierEntry.read(buf));
        }
        int xp = buf.readInt();
        boolean open = buf.readBoolean();
        String key = buf.m_130277_();
        String arg = buf.m_130277_();
        boolean success = buf.readBoolean();
        return new VendingTradeStatePacket(tiers, xp, open, key, arg, success);
    }

    public static void handle(VendingTradeStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The call is queued onto the main thread, and DistExecutor runs it only on the client, so
        // VendingTradeScreen is touched only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VendingTradeScreen.handleState(
                        msg.tiers, msg.playerXp, msg.openScreen, msg.messageKey, msg.messageArg, msg.success)));
        ctx.get().setPacketHandled(true);
    }
}
