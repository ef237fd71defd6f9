/*
 * Sends a named dialogue event with a string payload to be run for the sending player. On the main
 * thread, handle looks the name up with DialogueEventFactory.getEvent and calls execute with the
 * player and the data. An unknown name is logged as a warning and nothing runs.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.event.DialogueEvent;
import com.norlatix.lwwwwmod.dialogue.event.DialogueEventFactory;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DialogueEventPacket {
    private final String eventName;
    private final String eventData;

    public DialogueEventPacket(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public static void encode(DialogueEventPacket msg, FriendlyByteBuf buffer) {
        // The name is written before the data, and decode reads the two strings back in that
        // order.
        buffer.m_130070_(msg.eventName);
        buffer.m_130070_(msg.eventData);
    }

    public static DialogueEventPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the first read is the event name
        // and the second is the data, matching encode.
        return new DialogueEventPacket(
            buffer.m_130277_(),
            buffer.m_130277_()
        );
    }

    public static void handle(DialogueEventPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no target for execute, so the packet is ignored.
            if (player == null) return;

            DialogueEvent event = DialogueEventFactory.getEvent(msg.eventName);
            if (event != null) {
                event.execute(player, msg.eventData);
                LwwwwMod.LOGGER.debug("Executed dialogue event: {} with data: {}", msg.eventName, msg.eventData);
            } else {
                LwwwwMod.LOGGER.warn("Unknown dialogue event: {}", msg.eventName);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
