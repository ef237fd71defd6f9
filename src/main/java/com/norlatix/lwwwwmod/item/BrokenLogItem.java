/*
 * A single-count item whose m_7203_ opens a journal reader when level.m_5776_() is true. It loads
 * the pages named JOURNAL_NAME through JournalLoader.loadJournal and shows a new JournalScreen
 * through Minecraft.m_91087_(). If loading yields an empty Optional, it logs a warning and sends
 * the player a translated message. When the flag is false it returns the holder without loading.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.client.gui.JournalScreen;
import com.norlatix.lwwwwmod.journal.JournalLoader;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 破碎记录物品 - 右键点击时打开日志阅读界面
 */
public class BrokenLogItem extends Item {

    /**
     * One key shared by JournalLoader.loadJournal, the JournalScreen and getJournalName, so
     * renaming it changes all three together.
     */
    private static final String JOURNAL_NAME = "broken_log";

    public BrokenLogItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON)
        );
    }

    public String getJournalName() {
        return JOURNAL_NAME;
    }

    @Override
    public void m_7373_(ItemStack itemstack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The item's own tooltip line is added before the superclass lines, so it appears first.
        tooltip.add(Component.m_237115_("item.lwwwwmod.broken_log.tooltip"));
        super.m_7373_(itemstack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);

        if (!level.m_5776_()) {
            // 服务端：仅返回，渲染在客户端处理
            return InteractionResultHolder.m_19090_(itemStack);
        }

        // The Optional is empty for a missing or malformed journal, as the warning says. In that
        // case no screen opens and the message goes to m_5661_ with true instead.
        JournalLoader.loadJournal(JOURNAL_NAME).ifPresentOrElse(
                pages -> Minecraft.m_91087_().m_91152_(new JournalScreen(JOURNAL_NAME, pages)),
                () -> {
                    LwwwwMod.LOGGER.warn("日志 '{}' 不存在或格式非法，无法打开阅读界面", JOURNAL_NAME);
                    player.m_5661_(Component.m_237115_("item.lwwwwmod.broken_log.empty"), true);
                }
        );
        return InteractionResultHolder.m_19090_(itemStack);
    }
}
