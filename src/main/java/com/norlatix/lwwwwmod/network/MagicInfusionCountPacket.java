/*
 * Carries the client's chosen infusion count to the server, where the handler queues work on the
 * server thread and hands the count to the sender's open magic infusion table menu.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端发送给服务端的灌入计数选择。
 *
 * @param count 客户端选择的灌入次数。
 */
public record MagicInfusionCountPacket(int count) {

    /**
     * 写出本包有效负载。
     */
    public static void encode(MagicInfusionCountPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.count);
    }

    /**
     * 读取本包有效负载。
     */
    public static MagicInfusionCountPacket decode(FriendlyByteBuf buf) {
        return new MagicInfusionCountPacket(buf.m_130242_());
    }

    /**
     * 将选择交给当前魔力灌注台菜单处理。
     */
    public static void handle(MagicInfusionCountPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The menu lookup is queued onto the main thread, and the packet is marked handled
        // straight away, before that queued work runs.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            // If the sender no longer has the infusion table menu open, for example because they
            // closed it while the packet was in flight, the count is dropped.
            if (player.f_36096_ instanceof MagicInfusionTableMenu menu) {
                menu.setSelectedCountFromClient(player, msg.count);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
