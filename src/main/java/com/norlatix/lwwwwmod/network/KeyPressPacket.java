package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.api.ISleepyEffectHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server notice that a movement key was pressed. It has no payload; the server hands it
 * to the sender's sleepy effect handler.
 */
public class KeyPressPacket {

    public static void encode(KeyPressPacket msg, FriendlyByteBuf buffer) {
    }

    public static KeyPressPacket decode(FriendlyByteBuf buffer) {
        return new KeyPressPacket();
    }

    public static void handle(KeyPressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getSender() instanceof ISleepyEffectHandler handler) {
                handler.lwmod$handleKeyPress();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
