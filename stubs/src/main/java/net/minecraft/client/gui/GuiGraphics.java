// Stand-in for Minecraft's GuiGraphics (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui;

public class GuiGraphics {
}
