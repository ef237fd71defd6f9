// Stand-in for Minecraft's BufferBuilder (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

/**
 * Every vertex call discards its arguments, unlike Minecraft's builder, which writes them into a
 * byte buffer.
 */
public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public RenderedBuffer m_231175_() {
        return new RenderedBuffer();
    }

    public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_7122_(int u, int v) { return this; }
    public VertexConsumer m_7120_(int u, int v) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() { }
    public void m_7404_(int r, int g, int b, int a) { }
    public void m_141991_() { }

    public static class RenderedBuffer {
    }
}
