// Stand-in for Minecraft's OverlayTexture (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
