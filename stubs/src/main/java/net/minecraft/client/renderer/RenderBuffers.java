// Stand-in for Minecraft's RenderBuffers (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder());

    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
