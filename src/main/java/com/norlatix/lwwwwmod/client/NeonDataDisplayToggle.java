/*
 * Registers a key mapping and flips a shared static visibility flag every time m_90859_ reports a
 * press, starting from visible. register is not an event subscriber, so it has to be called from a
 * RegisterKeyMappingsEvent listener elsewhere. Until it runs, toggleKey is null, onKeyInput does
 * nothing and getKeyName returns "J".
 */
package com.norlatix.lwwwwmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public final class NeonDataDisplayToggle
{
    private static final String KEY_NAME = "key.lwwwwmod.neon_data_display.toggle";
    private static KeyMapping toggleKey;
    private static boolean visible = true;

    private NeonDataDisplayToggle()
    {
    }

    public static void register(RegisterKeyMappingsEvent event)
    {
        toggleKey = new KeyMapping(
                KEY_NAME,
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                74,
                "category.lwwwwmod.general"
        );
        event.register(toggleKey);
    }

    public static boolean isVisible()
    {
        return visible;
    }

    public static String getKeyName()
    {
        return toggleKey != null ? toggleKey.m_90863_().getString() : "J";
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event)
    {
        if (toggleKey != null && toggleKey.m_90859_())
        {
            // Each report of a press flips the flag once, so two presses bring it back to where it
            // was.
            visible = !visible;
        }
    }
}
