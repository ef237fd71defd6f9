/*
 * Intercepts right-clicks in container screens so that clicking a NeonBadgeItem with an engravable
 * potion sends an engrave request instead of a normal slot click. The press and release handlers
 * run the same isEngraveGesture test, so either both halves of a click are canceled or neither is.
 * Engraving happens only on release, where engrave re-reads the screen state and sends a
 * NeonBadgeEngravePacket built from the hovered slot's m_150661_ value and the carried stack. Only
 * the survival InventoryMenu or the creative screen qualifies. On the creative screen, which does
 * not use InventoryMenu, the slot and carried stack are also changed locally.
 */
package com.norlatix.lwwwwmod.client;

import com.norlatix.lwwwwmod.item.neon.NeonBadgeItem;
import com.norlatix.lwwwwmod.network.NeonBadgeEngravePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NeonBadgeEngraveClientHandler
{
    /**
     * Value that event.getButton() must equal; any other button returns at once and the event is
     * left alone.
     */
    private static final int RIGHT_BUTTON = 1;

    private NeonBadgeEngraveClientHandler()
    {
    }

    @SubscribeEvent
    public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event)
    {
        if (event.getButton() != RIGHT_BUTTON)
        {
            return;
        }

        if (event.getScreen() instanceof AbstractContainerScreen<?> screen)
        {
            if (!isEngraveGesture(screen))
            {
                return;
            }

            // Canceling the press keeps the screen from acting on the first half of the click;
            // engraving waits for the release.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseButtonReleased(ScreenEvent.MouseButtonReleased.Pre event)
    {
        if (event.getButton() != RIGHT_BUTTON)
        {
            return;
        }

        if (event.getScreen() instanceof AbstractContainerScreen<?> screen)
        {
            if (!isEngraveGesture(screen))
            {
                return;
            }

            // The release is canceled before engrave runs, so the screen never handles this click
            // as an ordinary slot click.
            event.setCanceled(true);
            engrave(screen);
        }
    }

    private static boolean isEngraveGesture(AbstractContainerScreen<?> screen)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null)
        {
            return false;
        }

        AbstractContainerMenu menu = screen.m_6262_();
        // The survival test looks at the menu type and the creative test looks at the screen type;
        // passing either one is enough.
        boolean survivalInventory = menu instanceof InventoryMenu;
        boolean creativeInventory = screen instanceof CreativeModeInventoryScreen;
        if (!survivalInventory && !creativeInventory)
        {
            return false;
        }

        if (!NeonBadgeItem.isEngravablePotion(menu.m_142621_()))
        {
            return false;
        }

        Slot hovered = screen.getSlotUnderMouse();
        if (hovered == null || !hovered.m_6659_())
        {
            return false;
        }

        // Reference comparison: a slot whose f_40218_ is not that exact object, such as a chest
        // slot, is rejected.
        if (hovered.f_40218_ != minecraft.f_91074_.m_150109_())
        {
            return false;
        }

        return hovered.m_7993_().m_41720_() instanceof NeonBadgeItem;
    }

    private static void engrave(AbstractContainerScreen<?> screen)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null)
        {
            return;
        }

        AbstractContainerMenu menu = screen.m_6262_();
        ItemStack carried = menu.m_142621_();
        Slot hovered = screen.getSlotUnderMouse();
        // The earlier checks are repeated here because engrave reads the hovered slot and carried
        // stack again and cannot assume they are unchanged.
        if (hovered == null)
        {
            return;
        }

        if (!(hovered.m_7993_().m_41720_() instanceof NeonBadgeItem badge))
        {
            return;
        }

        if (!NeonBadgeItem.isEngravablePotion(carried))
        {
            return;
        }

        // Outside the survival inventory, mirror the engraving on the client as well.
        if (!(menu instanceof InventoryMenu))
        {
            // A copy is engraved and written back into the slot, so the original stack object is
            // never modified; the carried stack is then replaced by a new Items.f_42590_ stack.
            ItemStack engraved = hovered.m_7993_().m_41777_();
            badge.engraveEffects(engraved, NeonBadgeItem.getEngravableEffects(carried));
            hovered.m_5852_(engraved);
            menu.m_142503_(new ItemStack(Items.f_42590_));
        }

        // This runs on both branches; the local carried variable still refers to the stack read
        // before the branch, so the packet holds the potion as it was.
        NetworkHandler.sendToServer(new NeonBadgeEngravePacket(hovered.m_150661_(), carried));
    }
}
