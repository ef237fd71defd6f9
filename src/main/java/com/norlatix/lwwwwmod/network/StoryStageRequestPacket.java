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
 * Client request asking the server to open a specific story stage.
 *
 * <p>Requests are validated on the server:</p>
 * <ul>
 *   <li>Story ids that do not resolve to a story line are treated as the
 *       reconnect-contact entry.</li>
 *   <li>The requesting player must hold an unfinished dream.</li>
 *   <li>The requested stage must already be marked read or be enterable.</li>
 * </ul>
 * <p>Successful requests mark the scene as read and send {@link OpenDialoguePacket}.</p>
 */
public class StoryStageRequestPacket {

    /**
     * Dialogue scene opened by the reconnect-contact entry.
     */
    public static final String CONTACT_SCENE = "story_reconnect";

    private final String lineId;
    private final int stageIndex;

    /**
     * Creates a stage request packet.
     *
     * @param lineId story line id, or {@code null}/unknown to open the contact entry
     * @param stageIndex stage index to read
     */
    public StoryStageRequestPacket(String lineId, int stageIndex) {
        this.lineId = lineId;
        this.stageIndex = stageIndex;
    }

    /**
     * Writes the target story line id and stage index.
     *
     * <p>A {@code null} line id is encoded as an empty string and decoded back
     * to {@code null}, letting the same stream represent contact-entry and story
     * requests.</p>
     */
    public static void encode(StoryStageRequestPacket msg, FriendlyByteBuf buffer) {
        // The empty string stands for null on the wire. Because decode maps it back to null, an
        // empty id and a null id both reach the contact entry.
        buffer.m_130070_(msg.lineId == null ? "" : msg.lineId);
        buffer.writeInt(msg.stageIndex);
    }

    /**
     * Reads the target story line id and stage index, converting an empty line id
     * back to {@code null}.
     */
    public static StoryStageRequestPacket decode(FriendlyByteBuf buffer) {
        String lineId = buffer.m_130277_();
        return new StoryStageRequestPacket(lineId.isEmpty() ? null : lineId, buffer.readInt());
    }

    /**
     * Server handler: validate the request, possibly mark the scene as read,
     * refresh story progress, and send {@link OpenDialoguePacket} to the
     * requesting player only.
     */
    public static void handle(StoryStageRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // A request without a matching story line represents the contact-screen entry.
            StoryLines.StoryLine line = StoryLines.byId(msg.lineId);
            if (line == null) {
                // The contact entry is not controlled by stage conditions; it only requires
                // the unfinished dream and a read first Exis stage.
                handleContact(player);
                return;
            }

            ItemStack pearl = findNeonInvade(player);
            if (pearl.m_41619_()) {
                LwwwwMod.LOGGER.warn("玩家 {} 请求进入剧情 '{}' 但背包里没有未竟之梦",
                        player.m_7755_().getString(), msg.lineId);
                return;
            }

            CompoundTag tag = pearl.m_41784_();
            // A null stage, for example from an index that does not resolve, is rejected by the
            // check below.
            StoryLines.Stage stage = line.stage(msg.stageIndex);
            StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
            // A lambda works here only because AchievementChecker has a single abstract method.
            // This checker answers hasAchievement alone.
            StoryLines.AchievementChecker achievements = advancementId -> StoryProgress.hasAchievement(player, advancementId);
            // A stage already read may be reopened even when its entry conditions no longer hold.
            boolean alreadyRead = stage != null && read.hasRead(stage.scene());
            if (stage == null || (!alreadyRead && !line.isEnterable(msg.stageIndex, read, achievements))) {
                LwwwwMod.LOGGER.warn("玩家 {} 请求进入未解锁的剧情 '{}' 第 {} 阶段，已拒绝",
                        player.m_7755_().getString(), msg.lineId, msg.stageIndex);
                // Progress is still refreshed when the request is rejected.
                StoryProgress.refresh(tag, player);
                return;
            }

            // Mark the scene as read before opening it.
            StoryProgress.markRead(tag, stage.scene());
            StoryProgress.refresh(tag, player);
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenDialoguePacket(stage.scene())
            );
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Entry handler for the mail contact screen.
     *
     * <p>Contact entry is not controlled by stage conditions. The server only
     * requires that the player holds the unfinished dream and has read the
     * first Exis stage.</p>
     */
    private static void handleContact(ServerPlayer player) {
        ItemStack pearl = findNeonInvade(player);
        if (pearl.m_41619_()) {
            LwwwwMod.LOGGER.warn("玩家 {} 请求进入再次联系对话但背包里没有未竟之梦",
                    player.m_7755_().getString());
            return;
        }

        CompoundTag tag = pearl.m_41784_();
        StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        // The first Exis stage is the entry gate.
        if (!read.hasRead(StoryLines.EXIS.stage(0).scene())) {
            LwwwwMod.LOGGER.warn("玩家 {} 还没完成埃克西斯初见，拒绝再次联系",
                    player.m_7755_().getString());
            StoryProgress.refresh(tag, player);
            return;
        }

        // The contact screen does not mark a new stage as read.
        StoryProgress.refresh(tag, player);
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenDialoguePacket(CONTACT_SCENE)
        );
    }

    /**
     * Finds the unfinished dream in the player's main hand or off hand.
     *
     * @return matching item stack, or empty stack when the player holds none
     */
    private static ItemStack findNeonInvade(ServerPlayer player) {
        Item pearl = ItemInit.UNFINISHED_DREAM_ITEM.get();
        // The main hand is checked first, so it wins when both hands hold a dream.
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

    /**
     * Returns the requested story line id.
     *
     * @return story line id, or {@code null} for the reconnect-contact entry
     */
    public String getLineId() {
        return lineId;
    }

    /**
     * Returns the requested stage index.
     */
    public int getStageIndex() {
        return stageIndex;
    }
}
