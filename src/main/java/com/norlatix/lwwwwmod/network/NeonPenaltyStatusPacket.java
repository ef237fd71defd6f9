/*
 * Carries a single boolean that tells the client whether a neon penalty is active. handle passes
 * it to NeonPenaltyOverlay.setHasPenalty on the main thread, and only on the client dist.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.renderer.hud.NeonPenaltyOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 霓虹惩罚状态同步包 (Server -> Client)
 */
public class NeonPenaltyStatusPacket {
    private final boolean hasPenalty;

    public NeonPenaltyStatusPacket(boolean hasPenalty) {
        this.hasPenalty = hasPenalty;
    }

    public static void encode(NeonPenaltyStatusPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.hasPenalty);
    }

    public static NeonPenaltyStatusPacket decode(FriendlyByteBuf buf) {
        return new NeonPenaltyStatusPacket(buf.readBoolean());
    }

    public static void handle(NeonPenaltyStatusPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the overlay call only on the client dist, and the nested lambdas are
        // the supplier-of-runnable form it takes.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NeonPenaltyOverlay.setHasPenalty(msg.hasPenalty)
            )
        );
        ctx.get().setPacketHandled(true);
    }
}
