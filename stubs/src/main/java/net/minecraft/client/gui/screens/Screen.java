// Stand-in for Minecraft's Screen (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui.screens;

public class Screen {
}
