// Stand-in for Minecraft's AbstractContainerMenu (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
