/*
 * An uncommon item whose tooltip depends on whether Shift is held. While Shift is held it adds one
 * white function line; otherwise it adds two description lines followed by a dark gray hint line.
 */
package com.norlatix.lwwwwmod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 树胶芽物品：
 * 1. 常规悬浮提示显示 2 行说明与 Shift 提示；
 * 2. 按住 Shift 时显示功能说明。
 */
public class ResinBudItem extends Item {

    public ResinBudItem() {
        super(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(64));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        // The key state is read each time the tooltip is built, so which set of lines appears
        // follows the key at that moment.
        if (Screen.m_96638_()) {
            // Shift 模式显示 1 行功能说明。
            tooltip.add(Component.m_237115_("item.lwwwwmod.resin_bud.tooltip.function")
                .m_130940_(ChatFormatting.WHITE));
        } else {
            // 常规悬浮保持 2 行提示，再补一条 DarkGray 小字说明。
            tooltip.add(Component.m_237115_("item.lwwwwmod.resin_bud.tooltip"));
            // Second line of the normal view; both lines keep the default style.
            tooltip.add(Component.m_237115_("item.lwwwwmod.resin_bud.tooltip2"));
            // The dark gray hint is shown only in the normal view and never alongside the function
            // line.
            tooltip.add(Component.m_237115_("item.lwwwwmod.resin_bud.tooltip.shift")
                .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
