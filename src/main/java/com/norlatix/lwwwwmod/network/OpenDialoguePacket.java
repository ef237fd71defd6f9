/*
 * Asks the client to open a dialogue by scene name. On the client dist, handle loads the scene
 * through DialogueLoader and, if one is found, passes a new DialogueScreen built from it to
 * Minecraft.m_91087_().m_91152_. A missing or invalid scene is only logged.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.client.gui.DialogueScreen;
import com.norlatix.lwwwwmod.dialogue.DialogueLoader;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenDialoguePacket {
    private final String sceneName;

    public OpenDialoguePacket(String sceneName) {
        this.sceneName = sceneName;
    }

    public static void encode(OpenDialoguePacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.sceneName);
    }

    public static OpenDialoguePacket decode(FriendlyByteBuf buffer) {
        return new OpenDialoguePacket(buffer.m_130277_());
    }

    public static void handle(OpenDialoguePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ctx.get().getSender();
            // 客户端执行
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // loadScene returns an Optional, so ifPresentOrElse either opens the screen or
                // logs a warning, and an empty result makes no screen call.
                DialogueLoader.loadScene(msg.sceneName)
                    .ifPresentOrElse(
                        scene -> Minecraft.m_91087_().m_91152_(new DialogueScreen(scene)),
                        () -> LwwwwMod.LOGGER.warn("Dialogue scene '{}' not found or invalid", msg.sceneName)
                    );
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
