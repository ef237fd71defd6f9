/*
 * Adds the secret-cache lines to a tooltip list. It always adds the title, then either the rule,
 * limit and fruit lines or only the hold-shift line, depending on Screen.m_96638_(). When there is
 * no client player, the list is left untouched, not even getting the title.
 */
package com.norlatix.lwwwwmod.client;

import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class SecretCacheTooltip
{
    private SecretCacheTooltip()
    {
    }

    public static void append(List<Component> tooltip)
    {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null)
        {
            return;
        }

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.secret_cache.title"));
        if (Screen.m_96638_())
        {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.secret_cache.rule").m_130940_(ChatFormatting.GRAY));
            // The player's SecretCache.getMax value is passed as the argument of the limit
            // translation, so the number shown depends on the player.
            tooltip.add(Component.m_237110_("tooltip.lwwwwmod.secret_cache.limit", SecretCache.getMax(player)).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.secret_cache.fruit").m_130940_(ChatFormatting.DARK_GRAY));
        }
        else
        {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.secret_cache.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
