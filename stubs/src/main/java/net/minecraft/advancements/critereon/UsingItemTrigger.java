// Stand-in for Minecraft's UsingItemTrigger (not the game's code): only the members lwwwwmod uses.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class UsingItemTrigger {
    public void m_163865_(ServerPlayer player, ItemStack stack) {}
}
