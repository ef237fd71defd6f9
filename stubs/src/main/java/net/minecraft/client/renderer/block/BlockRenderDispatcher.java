// Stand-in for Minecraft's BlockRenderDispatcher (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
