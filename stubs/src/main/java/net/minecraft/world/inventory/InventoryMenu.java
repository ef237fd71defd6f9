// Stand-in for Minecraft's InventoryMenu (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
