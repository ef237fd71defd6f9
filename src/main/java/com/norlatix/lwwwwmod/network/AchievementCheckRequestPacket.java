/*
 * A request from a player asking which dialogue options' advancements that player has completed.
 * On the server thread, handle resolves each option's name to an advancement, reads the player's
 * progress, and replies with an AchievementCheckPacket that carries the same node index and an
 * option-to-flag map, sent only to that player. encode and decode share one layout: node index,
 * entry count, then each option index and name. A name that is blank, unknown, or throws during
 * the check counts as not completed.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class AchievementCheckRequestPacket {
    private final int nodeIndex;
    /**
     * Maps an option index to an advancement name, which is either a full "namespace:path" id or a
     * bare path placed in the minecraft namespace.
     */
    private final Map<Integer, String> optionAchievements; // optionIndex -> achievementName

    public AchievementCheckRequestPacket(int nodeIndex, Map<Integer, String> optionAchievements) {
        this.nodeIndex = nodeIndex;
        this.optionAchievements = optionAchievements;
    }

    public static void encode(AchievementCheckRequestPacket msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.nodeIndex);
        buffer.writeInt(msg.optionAchievements.size());
        for (Map.Entry<Integer, String> entry : msg.optionAchievements.entrySet()) {
            buffer.writeInt(entry.getKey());
            // The value passed to m_130070_ here is read back with m_130277_ in decode, so both
            // sides must keep this key-then-name order.
            buffer.m_130070_(entry.getValue());
        }
    }

    public static AchievementCheckRequestPacket decode(FriendlyByteBuf buffer) {
        int nodeIndex = buffer.readInt();
        int size = buffer.readInt();

        Map<Integer, String> optionAchievements = new HashMap<>();
        for (int i = 0; i < size; i++) {
            int optionIndex = buffer.readInt();
            String achievement = buffer.m_130277_();
            optionAchievements.put(optionIndex, achievement);
        }

        return new AchievementCheckRequestPacket(nodeIndex, optionAchievements);
    }

    public static void handle(AchievementCheckRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender is null when there is no sending player, and the request is then dropped
            // with no reply.
            if (player == null) return;

            player.m_8960_();

            // 检查每个成就
            Map<Integer, Boolean> result = new HashMap<>();
            // Result keys mirror the request keys one to one. For example, {0:"story/mine_stone",
            // 2:"foo:bar"} yields two flags keyed 0 and 2.
            for (Map.Entry<Integer, String> entry : msg.optionAchievements.entrySet()) {
                int optionIndex = entry.getKey();
                String achievementName = entry.getValue();

                boolean completed = checkAchievement(player, achievementName);
                result.put(optionIndex, completed);

                LwwwwMod.LOGGER.debug("Achievement check: {} -> {} (completed: {})",
                    achievementName, optionIndex, completed);
            }

            // 发送结果给客户端
            NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new AchievementCheckPacket(msg.nodeIndex, result)
            );
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean checkAchievement(ServerPlayer player, String achievementName) {
        // A null or whitespace-only name returns false before any id parsing or lookup.
        if (achievementName == null || achievementName.trim().isEmpty()) {
            return false;
        }

        try {
            // 解析成就ID
            ResourceLocation id;
            // A colon selects the full id form, so "foo:bar" gives namespace foo and path bar,
            // while "bar" becomes minecraft:bar.
            if (achievementName.contains(":")) {
                id = new ResourceLocation(achievementName);
            } else {
                id = new ResourceLocation("minecraft", achievementName);
            }

            // 获取成就对象
            Advancement advancement = player.m_20194_()
                .m_129889_()
                .m_136041_(id);

            if (advancement == null) {
                LwwwwMod.LOGGER.warn("Achievement not found: {}", achievementName);
                return false;
            }

            // 检查完成状态
            PlayerAdvancements advancements = player.m_8960_();
            AdvancementProgress progress = advancements.m_135996_(advancement);
            return progress.m_8193_();

        } catch (Exception e) {
            LwwwwMod.LOGGER.error("Error checking achievement: {}", achievementName, e);
            return false;
        }
    }

    // Getters
    public int getNodeIndex() {
        return nodeIndex;
    }

    public Map<Integer, String> getOptionAchievements() {
        return optionAchievements;
    }
}
