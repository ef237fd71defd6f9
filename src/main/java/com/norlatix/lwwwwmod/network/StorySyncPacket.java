package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.gui.NeonInvadeStoryScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client story progress snapshot.
 *
 * <ul>
 *   <li>{@code enterable}: comma-separated scenes of all enterable stages.</li>
 *   <li>{@code requirements}: per-stage missing requirements. Story lines are
 *       separated by {@code ;}, stages by {@code ,}, each as {@code scene=requirement}.</li>
 *   <li>{@code debug}: server-side diagnostic text.</li>
 * </ul>
 * <p>{@code null} values are stored as empty strings.</p>
 */
public class StorySyncPacket {

    private final String enterable;
    private final String requirements;
    private final String debug;

    /**
     * Creates a sync packet from story state strings produced by the server.
     */
    public StorySyncPacket(String enterable, String requirements, String debug) {
        // Null is normalized to empty so encode always has a string to write. The client therefore
        // never sees null, only "".
        this.enterable = enterable == null ? "" : enterable;
        this.requirements = requirements == null ? "" : requirements;
        this.debug = debug == null ? "" : debug;
    }

    /** Writes enterable scenes, requirement summaries, and debug text as three strings. */
    public static void encode(StorySyncPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.enterable);
        buffer.m_130070_(msg.requirements);
        buffer.m_130070_(msg.debug);
    }

    /** Reads the synchronized story state fields in the same order {@link #encode} writes them. */
    public static StorySyncPacket decode(FriendlyByteBuf buffer) {
        // The three reads must follow the write order in encode: enterable, requirements, debug.
        return new StorySyncPacket(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_());
    }

    /**
     * Client handler: forward the synchronized strings to
     * {@link NeonInvadeStoryScreen#applyUnlockedLines(String, String, String)}.
     */
    public static void handle(StorySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The screen call is made only on the client dist. A dedicated server that gets this
        // packet does nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NeonInvadeStoryScreen.applyUnlockedLines(msg.enterable, msg.requirements, msg.debug)));
        ctx.get().setPacketHandled(true);
    }

    /** Returns the encoded enterable-stage summary received from the server. */
    public String getEnterable() { return enterable; }
    /** Returns the encoded per-line requirement summary received from the server. */
    public String getRequirements() { return requirements; }
    /** Returns the debug string received from the server. */
    public String getDebug() { return debug; }
}
