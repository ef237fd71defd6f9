// Stand-in for Minecraft's GameRenderer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public class GameRenderer {
}
