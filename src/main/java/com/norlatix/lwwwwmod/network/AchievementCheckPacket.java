/*
 * Carries the result of an achievement check to the client as a dialogue node index plus a map
 * from option index to a visibility flag. encode writes the index, the entry count, then each key
 * and flag, and decode reads them back in that same order into a new HashMap. handle passes both
 * values to DialogueScreen.handleAchievementCheck on the main thread, and only on the client dist.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.client.gui.DialogueScreen;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AchievementCheckPacket {
    private final int nodeIndex;
    /**
     * Keys are option indexes within the node, and true marks the option as visible.
     */
    private final Map<Integer, Boolean> optionVisibility; // optionIndex -> visibility

    public AchievementCheckPacket(int nodeIndex, Map<Integer, Boolean> optionVisibility) {
        this.nodeIndex = nodeIndex;
        this.optionVisibility = optionVisibility;
    }

    public static void encode(AchievementCheckPacket msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.nodeIndex);
        // The size prefix tells decode how many key and flag pairs follow, and an empty map writes
        // only the two ints.
        buffer.writeInt(msg.optionVisibility.size());
        for (Map.Entry<Integer, Boolean> entry : msg.optionVisibility.entrySet()) {
            buffer.writeInt(entry.getKey());
            buffer.writeBoolean(entry.getValue());
        }
    }

    public static AchievementCheckPacket decode(FriendlyByteBuf buffer) {
        int nodeIndex = buffer.readInt();
        int size = buffer.readInt();

        // A fresh HashMap is built, so its iteration order need not match the sender's, and a size
        // of zero yields an empty map.
        Map<Integer, Boolean> visibility = new HashMap<>();
        for (int i = 0; i < size; i++) {
            int optionIndex = buffer.readInt();
            boolean visible = buffer.readBoolean();
            visibility.put(optionIndex, visible);
        }

        return new AchievementCheckPacket(nodeIndex, visibility);
    }

    public static void handle(AchievementCheckPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call onto the main thread, and DistExecutor ensures DialogueScreen
        // is only called when running on the client dist.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                DialogueScreen.handleAchievementCheck(msg.nodeIndex, msg.optionVisibility)
            )
        );
        // The packet is marked handled at once, while the queued work runs later.
        ctx.get().setPacketHandled(true);
    }

    // Getters
    public int getNodeIndex() {
        return nodeIndex;
    }

    public Map<Integer, Boolean> getOptionVisibility() {
        return optionVisibility;
    }
}
