/*
 * Acts as a story item whose model state and tooltip follow story progress kept in the stack's
 * tag. The two holder callbacks and the use handler keep that tag current through
 * StoryProgress.refresh, but only for a ServerPlayer. The first use marks the opening scene read
 * and sends a dialogue packet, and every later use sends a packet that opens the story screen.
 * getState turns the tag into a state from 0 to 3, and that one number drives both the client
 * model property and the tooltip text.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.dialogue.story.StoryProgress;
import com.norlatix.lwwwwmod.network.OpenDialoguePacket;
import com.norlatix.lwwwwmod.network.OpenStoryScreenPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

public class UnfinishedDreamItem extends Item {

    /**
     * Used both as the read-marker key passed to StoryProgress and as the scene id sent to the
     * client, so the first-use check and the scene shown stay tied to one string.
     */
    private static final String FIRST_USE_SCENE = "story_exis_1_first_contact";

    /**
     * These values serve as the model property value and the tooltip selector; getState accepts a
     * forced value only between STATE_DEFAULT and STATE_XIAOKE, so a new state past STATE_XIAOKE
     * needs that bound moved.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_EXIS = 1;
    private static final int STATE_KOHARU = 2;
    private static final int STATE_XIAOKE = 3;

    public UnfinishedDreamItem(Properties properties) {
        super(properties);

        // registerModelProperties is client-only, so it is reached only when the loader reports
        // the client distribution and a dedicated server never touches ItemProperties.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerModelProperties();
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void registerModelProperties() {
        // The lambda ignores level, holder and seed and reports the stack's state as a float, so a
        // stack in state 2 yields 2.0F for the model to match.
        ItemProperties.register(
                this,
                new ResourceLocation("lwwwwmod", "state"),
                (stack, level, entity, seed) -> getState(stack) * 1.0F
        );
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        if (level.m_5776_()) {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // The tag goes to StoryProgress.refresh without a null check, unlike getState, which reads
        // through m_41783_ and handles a missing tag.
        CompoundTag tag = stack.m_41784_();
        StoryProgress.refresh(tag, serverPlayer);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotIndex, boolean selected) {
        super.m_6883_(stack, level, entity, slotIndex, selected);

        if (level.m_5776_()) {
            return;
        }
        // Any holding entity triggers this callback, but only a ServerPlayer has its progress
        // refreshed; other entities leave the tag untouched.
        if (!(entity instanceof ServerPlayer serverPlayer)) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        StoryProgress.refresh(tag, serverPlayer);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        ServerPlayer serverPlayer = (ServerPlayer) player;
        CompoundTag tag = stack.m_41784_();

        StoryProgress.refresh(tag, serverPlayer);

        if (!StoryProgress.hasRead(tag, FIRST_USE_SCENE)) {
            // 给原版进度触发器，但不用它判断“读过没”
            CriteriaTriggers.f_145090_.m_163865_(serverPlayer, stack);

            // The scene is marked read before it is opened, so the next use takes the story screen
            // branch instead of replaying it; the second refresh comes after the mark so
            // StoryProgress sees it within this call.
            StoryProgress.markRead(tag, FIRST_USE_SCENE);
            StoryProgress.refresh(tag, serverPlayer);

            openScene(serverPlayer, FIRST_USE_SCENE);
        } else {
            openStoryScreen(serverPlayer);
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    private void openStoryScreen(ServerPlayer player) {
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenStoryScreenPacket()
        );
    }

    private void openScene(ServerPlayer player, String sceneId) {
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenDialoguePacket(sceneId)
        );
    }

    /**
     * 状态规则：
     * 1. 优先使用测试用的 __force_state；
     * 2. 没有 __force_state 时，使用 StoryProgress 的剧情点亮状态。
     */
    private int getState(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return STATE_DEFAULT;
        }

        // 测试 / 调试用强制状态。
        if (tag.m_128441_("__force_state")) {
            int forceState = tag.m_128451_("__force_state");
            if (forceState >= STATE_DEFAULT && forceState <= STATE_XIAOKE) {
                return forceState;
            }
        }

        // 点亮状态由读完的剧情决定。
        return StoryProgress.litState(tag);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag isAdvanced
    ) {
        super.m_7373_(stack, level, tooltip, isAdvanced);

        // Any state other than 1 to 3 uses desc.default; state 2, for example, builds
        // item.lwwwwmod.unfinished_dream.desc.koharu.line1 and .line2.
        String descKey = switch (getState(stack)) {
            case STATE_EXIS -> "desc.exis";
            case STATE_KOHARU -> "desc.koharu";
            case STATE_XIAOKE -> "desc.xiaoke";
            default -> "desc.default";
        };

        tooltip.add(Component.m_237115_("item.lwwwwmod.unfinished_dream." + descKey + ".line1"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.unfinished_dream." + descKey + ".line2"));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
