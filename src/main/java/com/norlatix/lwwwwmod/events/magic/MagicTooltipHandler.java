/*
 * Client-only hook that passes every item tooltip, with the state from Screen.m_96638_(), to
 * MagicData.appendTooltip, which decides whether any lines are added.
 */
package com.norlatix.lwwwwmod.events.magic;

import com.norlatix.lwwwwmod.magic.MagicData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 给炼金词条添加 Tooltip 行。
 *
 * <p>实际 Tooltip 行构建委托给 {@link MagicData#appendTooltip}, 并传入是否按住 Shift, 这里只是事件接线器。</p>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public final class MagicTooltipHandler {

    private MagicTooltipHandler() { }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // Runs for every stack, not only infusable ones.
        MagicData.appendTooltip(event.getItemStack(), event.getToolTip(), Screen.m_96638_());
    }
}
