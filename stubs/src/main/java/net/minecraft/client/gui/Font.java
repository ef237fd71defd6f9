// Stand-in for Minecraft's Font (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui;

public class Font {
}
