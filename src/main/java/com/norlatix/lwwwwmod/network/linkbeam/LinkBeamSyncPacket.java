/*
 * Syncs the state of a beam from a caster to a list of targets. It carries a phase code from 0 to
 * 4, a progress value inside that phase and positions for the point phase. The five-argument
 * constructor uses burstOnLink false and pointDuration 20. Lists go out as an int count followed
 * by their items, and the buffer constructor reads them back in the same order. On the client,
 * handle resolves the caster and each target id and calls LinkBeamRenderer.updateBeam; unlike the
 * lightning and shield packets, it carries no dimension and makes no dimension check.
 */
package com.norlatix.lwwwwmod.network.linkbeam;

import com.norlatix.lwwwwmod.client.renderer.linkbeam.LinkBeamRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class LinkBeamSyncPacket {
    /**
     * Phase codes travel as plain ints; nothing in this class checks that a received phase is one
     * of these five values.
     */
    public static final int PHASE_POINT = 0;
    public static final int PHASE_LINK = 1;
    public static final int PHASE_FADE_OUT = 2;
    public static final int PHASE_REMOVE = 3;
    public static final int PHASE_BURST = 4;

    private final int casterId;
    private final List<Integer> targetIds;
    private final int phase;
    private final int phaseProgress;
    private final List<Vec3> pointPositions;
    private final boolean burstOnLink;
    private final int pointDuration;

    public LinkBeamSyncPacket(int casterId, List<Integer> targetIds, int phase, int phaseProgress, List<Vec3> pointPositions) {
        this(casterId, targetIds, phase, phaseProgress, pointPositions, false, 20);
    }

    public LinkBeamSyncPacket(int casterId, List<Integer> targetIds, int phase, int phaseProgress, List<Vec3> pointPositions, boolean burstOnLink, int pointDuration) {
        this.casterId = casterId;
        // Both lists are kept by reference, so any change the caller makes to them before encode
        // runs is what gets sent.
        this.targetIds = targetIds;
        this.phase = phase;
        this.phaseProgress = phaseProgress;
        this.pointPositions = pointPositions;
        this.burstOnLink = burstOnLink;
        this.pointDuration = pointDuration;
    }

    public LinkBeamSyncPacket(FriendlyByteBuf buf) {
        this.casterId = buf.readInt();
        int targetCount = buf.readInt();
        this.targetIds = new ArrayList<>();

        for(int i = 0; i < targetCount; ++i) {
            this.targetIds.add(buf.readInt());
        }

        this.phase = buf.readInt();
        this.phaseProgress = buf.readInt();
        // burstOnLink and pointDuration sit between phaseProgress and the point count, matching
        // encode; moving either on one side alone would shift every later field.
        this.burstOnLink = buf.readBoolean();
        this.pointDuration = buf.readInt();
        int pointCount = buf.readInt();
        this.pointPositions = new ArrayList<>();

        for(int i = 0; i < pointCount; ++i) {
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            this.pointPositions.add(new Vec3(x, y, z));
        }

    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.casterId);
        buf.writeInt(this.targetIds.size());

        for(int id : this.targetIds) {
            buf.writeInt(id);
        }

        buf.writeInt(this.phase);
        buf.writeInt(this.phaseProgress);
        buf.writeBoolean(this.burstOnLink);
        buf.writeInt(this.pointDuration);
        buf.writeInt(this.pointPositions.size());

        for(Vec3 pos : this.pointPositions) {
            buf.writeDouble(pos.f_82479_);
            buf.writeDouble(pos.f_82480_);
            buf.writeDouble(pos.f_82481_);
        }

    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Level level = Minecraft.m_91087_().f_91073_;
                if (level != null) {
                    LivingEntity caster = (LivingEntity)level.m_6815_(this.casterId);
                    List<LivingEntity> targets = new ArrayList<>();

                    // Ids that do not resolve are skipped, so targets can be shorter than
                    // targetIds: with ids [5, 9, 12] and 9 unresolved, the renderer gets two
                    // entities and index 1 holds the one for id 12.
                    for(int id : this.targetIds) {
                        LivingEntity target = (LivingEntity)level.m_6815_(id);
                        if (target != null) {
                            targets.add(target);
                        }
                    }

                    // Without the caster nothing is updated, even when every target resolved.
                    if (caster != null) {
                        LinkBeamRenderer.updateBeam(caster, targets, this.phase, this.phaseProgress, this.pointPositions, this.burstOnLink, this.pointDuration);
                    }
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
