/*
 * Syncs a laser beam to clients in two forms. A start message carries the source entity, start
 * point, direction, range, width, duration and dimension; an end message carries only the laser's
 * UUID. The buffer constructor and encode share one layout: UUID, end flag, dimension-present
 * flag, optional dimension, and then the beam fields only for a start. handle either ends the
 * laser in LaserRenderer or rebuilds a LaserAttackEvent on the client and adds it there.
 */
package com.norlatix.lwwwwmod.network.laser;

import com.norlatix.lwwwwmod.client.renderer.laser.LaserRenderer;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class LaserSyncPacket {

    private final UUID laserId;
    /**
     * Integer id of the source entity, which handle looks up again in the client level; end
     * messages hold -1.
     */
    private final int sourceId;
    private final double startX, startY, startZ;
    private final double dirX, dirY, dirZ;
    private final double range;
    private final double beamWidth;
    private final int duration;
    private final boolean isEnd;
    /**
     * Identifier of the source's level, or null for end messages. It is written only when
     * non-null, behind a boolean flag.
     */
    private final ResourceLocation dimension;

    public LaserSyncPacket(LaserAttackEvent event, UUID laserId) {
        this.laserId = laserId;
        this.sourceId = event.getSource().m_19879_();
        this.startX = event.getStartPos().f_82479_;
        this.startY = event.getStartPos().f_82480_;
        this.startZ = event.getStartPos().f_82481_;
        this.dirX = event.getDirection().f_82479_;
        this.dirY = event.getDirection().f_82480_;
        this.dirZ = event.getDirection().f_82481_;
        this.range = event.getRange();
        this.beamWidth = event.getBeamWidth();
        this.duration = event.getDuration();
        this.isEnd = false;
        this.dimension = event.getSource().m_9236_().m_46472_().m_135782_();
    }

    /**
     * Builds an end message: only laserId matters, every other field is zeroed, and encode writes
     * nothing after the flags.
     */
    public LaserSyncPacket(UUID laserId) {
        this.laserId = laserId;
        this.sourceId = -1;
        this.startX = this.startY = this.startZ = 0;
        this.dirX = this.dirY = this.dirZ = 0;
        this.range = 0;
        this.beamWidth = 0;
        this.duration = 0;
        this.isEnd = true;
        this.dimension = null;
    }

    public LaserSyncPacket(FriendlyByteBuf buf) {
        this.laserId = buf.m_130259_();
        this.isEnd = buf.readBoolean();
        boolean hasDimension = buf.readBoolean();
        // The flags come before the beam fields because encode writes them first. For an end
        // message reading stops here, and the remaining fields get the same defaults as the end
        // constructor.
        this.dimension = hasDimension ? buf.m_130281_() : null;

        if (!isEnd) {
            this.sourceId = buf.readInt();
            this.startX = buf.readDouble();
            this.startY = buf.readDouble();
            this.startZ = buf.readDouble();
            this.dirX = buf.readDouble();
            this.dirY = buf.readDouble();
            this.dirZ = buf.readDouble();
            this.range = buf.readDouble();
            this.beamWidth = buf.readDouble();
            this.duration = buf.readInt();
        } else {
            this.sourceId = -1;
            this.startX = this.startY = this.startZ = 0;
            this.dirX = this.dirY = this.dirZ = 0;
            this.range = this.beamWidth = 0;
            this.duration = 0;
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(laserId);
        buf.writeBoolean(isEnd);
        buf.writeBoolean(dimension != null);
        if (dimension != null) {
            buf.m_130085_(dimension);
        }

        if (!isEnd) {
            buf.writeInt(sourceId);
            buf.writeDouble(startX);
            buf.writeDouble(startY);
            buf.writeDouble(startZ);
            buf.writeDouble(dirX);
            buf.writeDouble(dirY);
            buf.writeDouble(dirZ);
            buf.writeDouble(range);
            buf.writeDouble(beamWidth);
            buf.writeInt(duration);
        }
    }

    /**
     * A start message is dropped when there is no client level, when its dimension differs from
     * the client level's, or when the source id finds no entity there. The return inside leaves
     * only the inner lambda, and the packet is marked handled in every case.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (isEnd) {
                    LaserRenderer.endLaser(laserId);
                } else {
                    Level level = Minecraft.m_91087_().f_91073_;
                    if (level != null) {
                        if (dimension != null && !dimension.equals(level.m_46472_().m_135782_())) {
                            return; // 维度不匹配，忽略
                        }

                        LivingEntity source = (LivingEntity) level.m_6815_(sourceId);
                        if (source != null) {
                            // The event is rebuilt from the sent fields, so the renderer gets the
                            // same start, direction, range, width and duration that the sender
                            // had.
                            LaserAttackEvent event = new LaserAttackEvent(
                                    source,
                                    new Vec3(startX, startY, startZ),
                                    new Vec3(dirX, dirY, dirZ),
                                    range,
                                    beamWidth,
                                    duration
                            );
                            LaserRenderer.addLaser(laserId, event, dimension);
                        }
                    }
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
