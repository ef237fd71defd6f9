// Stand-in for Minecraft's RenderSystem (not the real library): only the members lwwwwmod uses.
// No renderer is rebuilt: every call is a no-op.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void depthMask(boolean mask) { }
    public static void texParameter(int target, int name, int value) { }
    public static void setShader(Supplier<ShaderInstance> supplier) { }
    public static void setShaderTexture(int unit, ResourceLocation texture) { }
    /** No texture is ever uploaded, so every unit holds the empty id 0. */
    public static int getShaderTexture(int unit) { return 0; }
    public static void bindTexture(int texture) { }
}
