/*
 * Empty server-to-client message: encode writes nothing and decode returns a new instance. handle
 * queues work that runs only on the client dist, and that work sets the current screen to a new
 * NeonInvadeStoryScreen.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.gui.NeonInvadeStoryScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client request to open the story screen. It has no payload.
 */
public class OpenStoryScreenPacket {

    public static void encode(OpenStoryScreenPacket msg, FriendlyByteBuf buffer) {
    }

    public static OpenStoryScreenPacket decode(FriendlyByteBuf buffer) {
        return new OpenStoryScreenPacket();
    }

    public static void handle(OpenStoryScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Minecraft.m_91087_().m_91152_(new NeonInvadeStoryScreen())));
        // Marked handled straight away; the screen opens later, when the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
