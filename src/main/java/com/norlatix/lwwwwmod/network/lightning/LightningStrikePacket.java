/*
 * Tells clients to draw one lightning strike from a start position to an end position, tied to a
 * caster entity. The shorter constructors fill in defaults: duration 20 when none is given,
 * isMagic false, and no dimension. encode writes the fields in the order the buffer constructor
 * reads them, with a flag before the optional dimension. handle runs on the client and drops the
 * strike when a dimension is set and differs from the client Level's. Otherwise it looks up the
 * caster by id and hands everything to LightningRenderer.addStrike.
 */
package com.norlatix.lwwwwmod.network.lightning;

import com.norlatix.lwwwwmod.client.renderer.lightning.LightningRenderer;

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

public class LightningStrikePacket {
    private final int casterId;
    private final Vec3 startPos;
    private final Vec3 endPos;
    private final int duration;
    private final boolean isMagic;
    private final ResourceLocation dimension;

    public LightningStrikePacket(int casterId, Vec3 startPos, Vec3 endPos, int duration) {
        this(casterId, startPos, endPos, duration, false);
    }

    public LightningStrikePacket(int casterId, Vec3 startPos, Vec3 endPos, int duration, boolean isMagic) {
        this(casterId, startPos, endPos, duration, isMagic, null);
    }

    public LightningStrikePacket(int casterId, Vec3 startPos, Vec3 endPos, int duration, boolean isMagic, ResourceLocation dimension) {
        this.casterId = casterId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.duration = duration;
        this.isMagic = isMagic;
        this.dimension = dimension;
    }

    public LightningStrikePacket(int casterId, Vec3 startPos, Vec3 endPos) {
        this(casterId, startPos, endPos, 20, false);
    }

    public LightningStrikePacket(FriendlyByteBuf buf) {
        // Unlike the charge packet, the id and duration here travel as plain four-byte ints, so
        // encode must also use writeInt for them.
        this.casterId = buf.readInt();
        this.startPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.endPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.duration = buf.readInt();
        this.isMagic = buf.readBoolean();
        boolean hasDimension = buf.readBoolean();
        this.dimension = hasDimension ? buf.m_130281_() : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.casterId);
        buf.writeDouble(this.startPos.f_82479_);
        buf.writeDouble(this.startPos.f_82480_);
        buf.writeDouble(this.startPos.f_82481_);
        buf.writeDouble(this.endPos.f_82479_);
        buf.writeDouble(this.endPos.f_82480_);
        buf.writeDouble(this.endPos.f_82481_);
        buf.writeInt(this.duration);
        buf.writeBoolean(this.isMagic);
        // This boolean tells the decoder whether a dimension follows; without it the reader could
        // not tell a null dimension from a present one.
        buf.writeBoolean(this.dimension != null);
        if (this.dimension != null) {
            buf.m_130085_(this.dimension);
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
                    // The lookup result is cast to LivingEntity, so casterId must name one; when
                    // the lookup gives null, no strike is added.
                    LivingEntity caster = (LivingEntity)level.m_6815_(this.casterId);
                    if (caster != null) {
                        LightningRenderer.addStrike(caster, this.startPos, this.endPos, this.duration, this.isMagic, this.dimension);

                    }
                }
            });
        });
        // Marked handled immediately, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
