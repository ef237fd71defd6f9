/*
 * Sends a shield activation to clients as an entity id, a duration and that entity's dimension. On
 * the sending side, the event constructor reads these values from a ShieldActivateEvent. encode
 * writes them with a flag before the optional dimension, and the buffer constructor reads them
 * back in that order. handle resolves the entity on the client, rebuilds a ShieldActivateEvent
 * from it and passes that to ShieldRenderer.addShield.
 */
package com.norlatix.lwwwwmod.network.shield;

import com.norlatix.lwwwwmod.client.renderer.shield.ShieldRenderer;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ShieldSyncPacket {
    private final int entityId;
    private final int duration;
    private final ResourceLocation dimension;

    public ShieldSyncPacket(ShieldActivateEvent event) {
        this.entityId = event.getEntity().m_19879_();
        this.duration = event.getDuration();
        // Taken from the entity's own level, so a client showing another dimension drops the
        // shield in handle.
        this.dimension = event.getEntity().m_9236_().m_46472_().m_135782_();
    }

    public ShieldSyncPacket(FriendlyByteBuf buffer) {
        this.entityId = buffer.readInt();
        this.duration = buffer.readInt();
        boolean hasDimension = buffer.readBoolean();
        // A cleared flag yields a null dimension, which handle lets through for any level.
        this.dimension = hasDimension ? buffer.m_130281_() : null;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(this.entityId);
        buffer.writeInt(this.duration);
        buffer.writeBoolean(this.dimension != null);
        if (this.dimension != null) {
            buffer.m_130085_(this.dimension);
        }

    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Level level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    if (this.dimension != null && !this.dimension.equals(level.m_46472_().m_135782_())) {
                        return;
                    }
                    LivingEntity entity = (LivingEntity)level.m_6815_(this.entityId);
                    if (entity != null) {
                        // A new event is built on the client because only the entity id and
                        // duration cross the wire, not the sender's event object.
                        ShieldActivateEvent event = new ShieldActivateEvent(entity, this.duration);
                        ShieldRenderer.addShield(event, this.dimension);
                    }
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
