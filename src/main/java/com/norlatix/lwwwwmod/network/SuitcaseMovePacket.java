/*
 * Snapshot of a suitcase's entity id, position, two rotations and ground flag. The public
 * constructor takes these from the entity, and decode rebuilds them field by field. encode and
 * decode share one fixed order (int, three doubles, two floats, boolean), so changing one means
 * changing the other. On the server, handle looks the id up in the sender's level and passes every
 * value, with the player, to acceptClientMove.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** The rider's client-side position and rotation of the suitcase, sent every client tick. */
public class SuitcaseMovePacket {

    private final int entityId;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final boolean onGround;

    /**
     * Reads the values off the entity when the packet is built, so it carries that moment's state,
     * not the state at send time.
     */
    public SuitcaseMovePacket(TreasureHuntSuitcaseEntity suitcase) {
        this(suitcase.m_19879_(), suitcase.m_20185_(), suitcase.m_20186_(), suitcase.m_20189_(),
                suitcase.m_146908_(), suitcase.m_146909_(), suitcase.m_20096_());
    }

    /**
     * Private, so outside code builds packets only from a suitcase; decode uses this constructor
     * to restore the fields.
     */
    private SuitcaseMovePacket(int entityId, double x, double y, double z, float yRot, float xRot, boolean onGround) {
        this.entityId = entityId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
    }

    public static void encode(SuitcaseMovePacket msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.entityId);
        buffer.writeDouble(msg.x);
        buffer.writeDouble(msg.y);
        buffer.writeDouble(msg.z);
        buffer.writeFloat(msg.yRot);
        buffer.writeFloat(msg.xRot);
        buffer.writeBoolean(msg.onGround);
    }

    public static SuitcaseMovePacket decode(FriendlyByteBuf buffer) {
        return new SuitcaseMovePacket(buffer.readInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readFloat(), buffer.readBoolean());
    }

    public static void handle(SuitcaseMovePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The suitcase checks the values and whether this player may ride it.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // An id that doesn't resolve in the sender's own level, or that resolves to another
            // entity type, is ignored.
            if (player != null && player.m_9236_().m_6815_(msg.entityId) instanceof TreasureHuntSuitcaseEntity suitcase) {
                suitcase.acceptClientMove(player, msg.x, msg.y, msg.z, msg.yRot, msg.xRot, msg.onGround);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
