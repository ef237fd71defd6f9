// Stand-in for Minecraft's Button (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.gui.components;

public class Button {
}
