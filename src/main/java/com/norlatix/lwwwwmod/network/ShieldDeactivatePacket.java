/*
 * Carries one entity id as a four-byte int, which the buffer constructor and encode read and write
 * in the same order. On the client, handle looks the id up in the current client level. It then
 * calls removeShield or forceRemoveShield on ShieldRenderer with the entity's m_20148_, choosing
 * by m_6084_.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.renderer.shield.ShieldRenderer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet that ends an entity's shield on the client: a living entity's shield
 * fades out, any other is dropped at once.
 */
public class ShieldDeactivatePacket {
    private final int entityId;

    public ShieldDeactivatePacket(int entityId) {
        this.entityId = entityId;
    }

    public ShieldDeactivatePacket(FriendlyByteBuf buffer) {
        this.entityId = buffer.readInt();
    }

    /**
     * Writes exactly the four bytes that the buffer constructor reads back.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(this.entityId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Level level = Minecraft.m_91087_().f_91073_;
                // With no client level, or an id that no longer resolves to an entity, the packet
                // has no effect.
                if (level != null) {
                    Entity entity = level.m_6815_(this.entityId);
                    if (entity != null) {
                        if (entity.m_6084_()) {
                            ShieldRenderer.removeShield(entity.m_20148_());
                        } else {
                            ShieldRenderer.forceRemoveShield(entity.m_20148_());
                        }
                    }
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
