package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.story.StoryLines;
import com.norlatix.lwwwwmod.dialogue.story.StoryProgress;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client request asking the server to refresh story progress.
 *
 * <p>The request has no payload fields. The server reads the player's held
 * unfinished dream item, refreshes its story progress, and then replies with
 * {@link StorySyncPacket}.</p>
 */
public class StoryRequestPacket {

    /** Writes the empty story refresh request. No fields are encoded. */
    public static void encode(StoryRequestPacket msg, FriendlyByteBuf buffer) {
    }

    /** Reads the empty story refresh request. The deserialized instance needs no state. */
    public static StoryRequestPacket decode(FriendlyByteBuf buffer) {
        return new StoryRequestPacket();
    }

    /**
     * Server handler: find the player's unfinished dream, refresh its story
     * progress, and send the current snapshot back to the client.
     */
    public static void handle(StoryRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // Only the hands are searched. A dream stored elsewhere in the inventory gets the
            // warning and no reply.
            ItemStack pearl = findUnfinishedDream(player);
            if (pearl.m_41619_()) {
                LwwwwMod.LOGGER.warn("[StorySync] 玩家 {} 没有未竟之梦，无法刷新进度",
                        player.m_7755_().getString());
                return;
            }

            // Story progress is stored on the unfinished dream's tag.
            CompoundTag tag = pearl.m_41784_();
            // Refresh first, so the three summaries below reflect progress updated for this
            // request.
            StoryProgress.refresh(tag, player);

            String enterable = describeEnterable(player, tag);
            String requirements = describeRequirements(player, tag);
            String debug = describeServerState(player, tag);
            LwwwwMod.LOGGER.info("[StorySync] 可进入=[{}] 需求=[{}] {}", enterable, requirements, debug);
            // Reply only to the requesting player.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new StorySyncPacket(enterable, requirements, debug)
            );
        });
        ctx.get().setPacketHandled(true);
    }

    private static String describeUnlocked(CompoundTag tag) {
        StringBuilder builder = new StringBuilder();
        for (String id : StoryProgress.unlockedLines(tag)) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Creates the server-side advancement checker used by {@link StoryLines}.
     */
    private static StoryLines.AchievementChecker checker(ServerPlayer player) {
        // Answers hasAchievement, title key and display name for this player so that StoryLines
        // can evaluate stage conditions.
        return new StoryLines.AchievementChecker() {
            // Delegates back to StoryProgress.
            @Override public boolean hasAchievement(String advancementId) {
                return StoryProgress.hasAchievement(player, advancementId);
            }

            @Override public String titleKeyOf(String advancementId) {
                return StoryProgress.achievementTitleKey(player, advancementId);
            }

            @Override public String displayNameOf(String advancementId) {
                return StoryProgress.achievementDisplayName(player, advancementId);
            }
        };
    }

    /** Returns the comma-separated enterable stage scenes collected from every registered story line. */
    private static String describeEnterable(ServerPlayer player, CompoundTag tag) {
        StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        StoryLines.AchievementChecker achievements = checker(player);
        StringBuilder builder = new StringBuilder();
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            for (int i = 0; i < line.stageCount(); i++) {
                if (line.isEnterable(i, read, achievements)) {
                    // Commas go only between entries. No enterable stage in any line gives an
                    // empty string.
                    if (builder.length() > 0) builder.append(',');
                    builder.append(line.stage(i).scene());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Encodes requirement diagnostics as {@code lineId:scene=requirement,scene2=}.
     *
     * <p>Format notes:</p>
     * <ul>
     *   <li>{@code ;} separates stories.</li>
     *   <li>{@code ,} separates stages.</li>
     *   <li>The value after {@code =} is the missing requirement, or empty when none is missing.</li>
     * </ul>
     */
    private static String describeRequirements(ServerPlayer player, CompoundTag tag) {
        StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        StoryLines.AchievementChecker achievements = checker(player);
        StringBuilder builder = new StringBuilder();
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            // Example with two lines: "a:s1=req,s2=;b:s3=". Every stage is written even when
            // nothing is missing, so each stage of each line stays listed.
            if (builder.length() > 0) builder.append(';');
            builder.append(line.id()).append(':');
            for (int i = 0; i < line.stageCount(); i++) {
                if (i > 0) builder.append(',');
                builder.append(line.stage(i).scene()).append('=');
                String requirement = line.missingRequirement(i, read, achievements);
                // A null requirement means nothing is missing and leaves the value empty after
                // "=".
                if (requirement != null) {
                    builder.append(requirement);
                }
            }
        }
        return builder.toString();
    }

    /** Builds a compact diagnostic snapshot of prerequisite, achievement and enterability states. */
    private static String describeServerState(ServerPlayer player, CompoundTag tag) {
        StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        StoryLines.AchievementChecker achievements = checker(player);
        StringBuilder builder = new StringBuilder();
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            // Example: "id[0:PAE(adv) 1:pae] ". Uppercase means the check passed; the achievement
            // id is appended only when the stage has one.
            builder.append(line.id()).append('[');
            for (int i = 0; i < line.stageCount(); i++) {
                StoryLines.Stage stage = line.stage(i);
                if (i > 0) builder.append(' ');
                builder.append(i).append(':');
                builder.append(line.prerequisiteDone(i, read) ? "P" : "p");
                builder.append(line.achievementMet(i, achievements) ? "A" : "a");
                builder.append(line.isEnterable(i, read, achievements) ? "E" : "e");
                if (stage.achievement() != null) {
                    builder.append('(').append(stage.achievement()).append(')');
                }
            }
            builder.append("] ");
        }
        // Trim drops the trailing space left after the last line's "] ".
        return builder.toString().trim();
    }

    /**
     * Finds the unfinished dream in the player's main hand or off hand.
     *
     * @return matching item stack, or empty stack when the player holds none
     */
    private static ItemStack findUnfinishedDream(ServerPlayer player) {
        // The main hand is checked first, so it wins when both hands hold a dream.
        Item pearl = ItemInit.UNFINISHED_DREAM_ITEM.get();
        ItemStack main = player.m_21205_();
        if (main.m_150930_(pearl)) {
            return main;
        }
        ItemStack off = player.m_21206_();
        if (off.m_150930_(pearl)) {
            return off;
        }
        return ItemStack.f_41583_;
    }
}
