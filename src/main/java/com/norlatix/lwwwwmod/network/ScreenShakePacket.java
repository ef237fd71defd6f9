/*
 * Carries camera-shake parameters to the client. On the main thread, and only when the reception
 * side is the client, handle forwards them to ScreenShakeHandler. The earthquake flag selects
 * addEarthquakeEffect, which takes no frequency, and otherwise addShakeEffect receives all three
 * values.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.screenshake.ScreenShakeHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ScreenShakePacket {
    
    private final float intensity;
    private final int duration;
    private final float frequency;
    private final boolean isEarthquake;
    
    /**
     * Three-argument form for an ordinary shake, with isEarthquake set to false.
     */
    public ScreenShakePacket(float intensity, int duration, float frequency) {
        this(intensity, duration, frequency, false);
    }
    
    public ScreenShakePacket(float intensity, int duration, float frequency, boolean isEarthquake) {
        this.intensity = intensity;
        this.duration = duration;
        this.frequency = frequency;
        this.isEarthquake = isEarthquake;
    }
    
    /**
     * The wire order is intensity, duration, frequency, then the flag, and decode reads in the
     * same order. Frequency is sent even for earthquakes, where the handler does not use it.
     */
    public static void encode(ScreenShakePacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.intensity);
        buffer.writeInt(packet.duration);
        buffer.writeFloat(packet.frequency);
        buffer.writeBoolean(packet.isEarthquake);
    }
    
    public static ScreenShakePacket decode(FriendlyByteBuf buffer) {
        return new ScreenShakePacket(
            buffer.readFloat(),
            buffer.readInt(),
            buffer.readFloat(),
            buffer.readBoolean()
        );
    }
    
    public static void handle(ScreenShakePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // 检查是否在客户端侧运行
            if (context.getDirection().getReceptionSide().isClient()) {
                // When isEarthquake is true the frequency is dropped. For example, (2.0, 40, 5.0,
                // true) leads to addEarthquakeEffect(2.0, 40).
                if (packet.isEarthquake) {
                    ScreenShakeHandler.addEarthquakeEffect(packet.intensity, packet.duration);
                } else {
                    ScreenShakeHandler.addShakeEffect(packet.intensity, packet.duration, packet.frequency);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
