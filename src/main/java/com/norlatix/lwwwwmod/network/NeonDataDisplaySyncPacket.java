/*
 * Carries five display values, two bonus caps, a damage reduction and two status flags, from
 * server to client. The handler passes them to NeonDataDisplayClientData.update, but only on the
 * client.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.renderer.hud.NeonDataDisplayClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class NeonDataDisplaySyncPacket {
    private final double damageBonusCap;
    private final double attackSpeedBonusCap;
    private final int damageReduction;
    private final boolean luckPenaltySuppressed;
    private final boolean twistedSurroundActive;

    public NeonDataDisplaySyncPacket(double damageBonusCap, double attackSpeedBonusCap, int damageReduction, boolean luckPenaltySuppressed, boolean twistedSurroundActive) {
        this.damageBonusCap = damageBonusCap;
        this.attackSpeedBonusCap = attackSpeedBonusCap;
        this.damageReduction = damageReduction;
        this.luckPenaltySuppressed = luckPenaltySuppressed;
        this.twistedSurroundActive = twistedSurroundActive;
    }

    /**
     * The write order is two doubles, an int, then two booleans. decode must read them in exactly
     * this order or every value after the mismatch is misread.
     */
    public static void encode(NeonDataDisplaySyncPacket msg, FriendlyByteBuf buffer) {
        buffer.writeDouble(msg.damageBonusCap);
        buffer.writeDouble(msg.attackSpeedBonusCap);
        buffer.writeInt(msg.damageReduction);
        buffer.writeBoolean(msg.luckPenaltySuppressed);
        buffer.writeBoolean(msg.twistedSurroundActive);
    }

    public static NeonDataDisplaySyncPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the reads happen in the same order as the
        // constructor parameters and as encode's writes.
        return new NeonDataDisplaySyncPacket(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    public static void handle(NeonDataDisplaySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier means the client-only display class is referenced only when running
        // on the client, so a dedicated server never loads it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NeonDataDisplayClientData.update(
                        msg.damageBonusCap,
                        msg.attackSpeedBonusCap,
                        msg.damageReduction,
                        msg.luckPenaltySuppressed,
                        msg.twistedSurroundActive))
        );
        // The packet is marked handled here, even before the queued update has run.
        ctx.get().setPacketHandled(true);
    }
}
