// Stand-in for Minecraft's ItemBlockRenderTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {
}
