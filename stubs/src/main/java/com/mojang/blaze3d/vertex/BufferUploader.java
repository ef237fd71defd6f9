// Stand-in for Minecraft's BufferUploader (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
