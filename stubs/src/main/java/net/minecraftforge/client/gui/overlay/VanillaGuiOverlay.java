// Stand-in for Forge's VanillaGuiOverlay (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
}
