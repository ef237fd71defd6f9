// Stand-in for Minecraft's CreativeModeTab (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class CreativeModeTab {
}
