// Stand-in for Forge's ForgeGui (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
