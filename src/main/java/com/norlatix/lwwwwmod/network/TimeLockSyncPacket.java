/*
 * Syncs the locked time and the enabled flag into ClientTimeLockCache. Here decoding is a
 * constructor that reads from the buffer and encoding is an instance method, and both use the
 * long-then-boolean order.
 */
package com.norlatix.lwwwwmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TimeLockSyncPacket {
    private final long lockedTime;
    private final boolean enabled;

    public TimeLockSyncPacket(long lockedTime, boolean enabled) {
        this.lockedTime = lockedTime;
        this.enabled = enabled;
    }

    public TimeLockSyncPacket(FriendlyByteBuf buf) {
        this.lockedTime = buf.readLong();
        this.enabled = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(this.lockedTime);
        buf.writeBoolean(this.enabled);
    }

    public static void handle(TimeLockSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Both cache setters run together in one task queued on the main thread, with no dist
        // check.
        ctx.get().enqueueWork(() -> {
            ClientTimeLockCache.setLockedTime(packet.lockedTime);
            ClientTimeLockCache.setEnabled(packet.enabled);
        });
        ctx.get().setPacketHandled(true);
    }
}
