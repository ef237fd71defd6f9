// Stand-in for Minecraft's CreativeModeInventoryScreen (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
}
