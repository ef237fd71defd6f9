// Stand-in for Minecraft's BlockEntityRenderers (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderers {
}
