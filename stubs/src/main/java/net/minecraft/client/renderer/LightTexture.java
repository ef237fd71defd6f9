// Stand-in for Minecraft's LightTexture (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int f_109885_ = 0xF000F0;
}
