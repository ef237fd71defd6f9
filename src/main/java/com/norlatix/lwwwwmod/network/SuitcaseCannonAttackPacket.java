/*
 * Client-to-server message holding one target point, written as three doubles in x, y, z order and
 * read back in that same order by decode. On the server, handle takes the sender. Only if the
 * entity it rides (m_20202_) is a TreasureHuntSuitcaseEntity does it pass the player and the point
 * to trySummonCannons.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/** Rider's request to fire the suitcase cannons at a target point. */
public class SuitcaseCannonAttackPacket {

    private final Vec3 target;

    public SuitcaseCannonAttackPacket(Vec3 target) {
        this.target = target;
    }

    public static void encode(SuitcaseCannonAttackPacket msg, FriendlyByteBuf buffer) {
        buffer.writeDouble(msg.target.f_82479_);
        buffer.writeDouble(msg.target.f_82480_);
        buffer.writeDouble(msg.target.f_82481_);
    }

    public static SuitcaseCannonAttackPacket decode(FriendlyByteBuf buffer) {
        // The three reads sit in one argument list, which Java evaluates left to right, so they
        // come out as x, y, z.
        return new SuitcaseCannonAttackPacket(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
    }

    public static void handle(SuitcaseCannonAttackPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The suitcase validates the rider and the target itself.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender, or a vehicle of any other type, drops the request silently.
            if (player != null && player.m_20202_() instanceof TreasureHuntSuitcaseEntity suitcase) {
                suitcase.trySummonCannons(player, msg.target);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
