/*
 * Renders the special distorted memory item with its own GeckoLib model, plus a layer that draws a
 * glowing copy of it. On each render the layer builds a render type from GLOW_TEXTURE, gets a
 * buffer for it from the buffer source, and asks the renderer to redraw the default baked model
 * into that buffer at full light.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.DistortedMemorySpecialModel;
import com.norlatix.lwwwwmod.item.DistortedMemorySpecialItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class DistortedMemorySpecialRenderer extends GeoItemRenderer<DistortedMemorySpecialItem> {
    /**
     * It shares the distorted memory glow image rather than having a texture of its own.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/item/distorted_memory.png");

    public DistortedMemorySpecialRenderer() {
        super(new DistortedMemorySpecialModel());
        addRenderLayer(new DistortedMemorySpecialGlowLayer(this));
    }

    private static class DistortedMemorySpecialGlowLayer extends GeoRenderLayer<DistortedMemorySpecialItem> {
        public DistortedMemorySpecialGlowLayer(GeoItemRenderer<DistortedMemorySpecialItem> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DistortedMemorySpecialItem animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 0xF000F0 is the packed value for block and sky light both at 15, so the glow ignores
            // world lighting.
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
