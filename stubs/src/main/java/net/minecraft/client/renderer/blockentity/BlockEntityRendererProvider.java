// Stand-in for Minecraft's BlockEntityRendererProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
}
