/*
 * Carries a short charge effect around a target entity from the server to clients. spawn places
 * three start positions around a center, then packs them with the target's id, the center, a
 * duration and the level's dimension. It sends the packet to clients tracking the target and to
 * the target itself. encode and the buffer constructor must keep the same field order. On the
 * client, handle passes the data to ChargeCurrentRenderer.add only when the client Level matches
 * the dimension.
 */
package com.norlatix.lwwwwmod.network.lightning;

import com.norlatix.lwwwwmod.client.renderer.lightning.ChargeCurrentRenderer;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class ChargeCurrentPacket {
    private static final int CURRENT_COUNT = 3;
    private final int targetId;
    private final Vec3 fallbackCenter;
    private final Vec3[] starts;
    private final int duration;
    private final ResourceLocation dimension;

    public ChargeCurrentPacket(int targetId, Vec3 fallbackCenter, Vec3[] starts, int duration, ResourceLocation dimension) {
        this.targetId = targetId;
        this.fallbackCenter = fallbackCenter;
        this.starts = starts;
        this.duration = duration;
        this.dimension = dimension;
    }

    public ChargeCurrentPacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130242_();
        this.fallbackCenter = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // The count is written as one byte and read back unsigned, so only arrays of 0 to 255
        // starts read back at the same length.
        int count = buf.readUnsignedByte();
        this.starts = new Vec3[count];

        for(int i = 0; i < count; ++i) {
            this.starts[i] = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        this.duration = buf.m_130242_();
        // A false flag means no dimension follows and the field stays null, which handle treats as
        // matching any level.
        boolean hasDimension = buf.readBoolean();
        this.dimension = hasDimension ? buf.m_130281_() : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.targetId);
        buf.writeDouble(this.fallbackCenter.f_82479_);
        buf.writeDouble(this.fallbackCenter.f_82480_);
        buf.writeDouble(this.fallbackCenter.f_82481_);
        buf.writeByte(this.starts.length);

        for(Vec3 start : this.starts) {
            buf.writeDouble(start.f_82479_);
            buf.writeDouble(start.f_82480_);
            buf.writeDouble(start.f_82481_);
        }

        buf.m_130130_(this.duration);
        buf.writeBoolean(this.dimension != null);
        if (this.dimension != null) {
            buf.m_130085_(this.dimension);
        }

    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the body to the main thread, and unsafeRunWhenOn runs the
        // Minecraft-based code only on the client dist; setPacketHandled below runs at once, not
        // inside the queued work.
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Level level = Minecraft.m_91087_().f_91073_;
                if (level == null) {
                    return;
                }

                if (this.dimension != null && !this.dimension.equals(level.m_46472_().m_135782_())) {
                    return;
                }

                ChargeCurrentRenderer.add(this.targetId, this.starts, this.fallbackCenter, this.duration, this.dimension);
            });
        });
        ctx.get().setPacketHandled(true);
    }

    public static void spawn(ServerLevel level, LivingEntity target, Vec3 center, int duration) {
        Vec3[] starts = new Vec3[3];
        double baseAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;

        // Worked example: if every m_188500_() call gave 0.5, baseAngle is π, radius is 2.2 + 0.4
        // = 2.6 and y is the center's y plus (0.5 - 0.5) * 1.2 = 0, so the first start lies 2.6
        // from the center on the cos/sin circle at the center's height.
        for(int i = 0; i < 3; ++i) {
            // Each of the three starts is turned a further 2.0943951023931953 radians from
            // baseAngle than the one before.
            double angle = baseAngle + (double)i * 2.0943951023931953;
            double radius = 2.2 + level.f_46441_.m_188500_() * 0.8;
            double y = center.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 1.2;
            starts[i] = new Vec3(center.f_82479_ + Math.cos(angle) * radius, y, center.f_82481_ + Math.sin(angle) * radius);
        }

        // TRACKING_ENTITY_AND_SELF reaches the clients tracking target plus the target itself, and
        // the dimension sent is the one of the level the starts were built in.
        NetworkHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), new ChargeCurrentPacket(target.m_19879_(), center, starts, duration, level.m_46472_().m_135782_()));
    }
}
