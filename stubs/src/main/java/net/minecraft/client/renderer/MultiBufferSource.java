// Stand-in for Minecraft's MultiBufferSource (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
