/*
 * Single-boolean message: the buffer constructor and encode each handle one boolean. On the
 * server, handle stores it through ChimericContractItem.setServerToggleState, keyed by the
 * sender's m_20148_, so the state belongs to the player rather than to an item stack.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.item.ChimericContractItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** The chimeric contract's on/off switch, sent by the client when the player toggles it. */
public class SwitchTogglePacket {
    private final boolean enabled;

    public SwitchTogglePacket(boolean enabled) {
        this.enabled = enabled;
    }

    public SwitchTogglePacket(FriendlyByteBuf buf) {
        this.enabled = buf.readBoolean();
    }

    public static void encode(SwitchTogglePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static void handle(SwitchTogglePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        // The context is fetched once and used inside the queued lambda; if the sender is null
        // there, nothing is stored.
        NetworkEvent.Context context = ctxSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                ChimericContractItem.setServerToggleState(player.m_20148_(), msg.enabled);
            }
        });
        context.setPacketHandled(true);
    }
}
