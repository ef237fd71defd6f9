// Stand-in for Minecraft's MenuScreens (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
