/*
 * Renders the distorted memory item with its GeckoLib model and adds a glow pass that redraws the
 * model with a second texture at maximum light. The layer is created with this renderer and calls
 * its reRender for that pass, so the glow uses the same pose and animation tick as the main model.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.DistortedMemoryModel;
import com.norlatix.lwwwwmod.item.DistortedMemoryItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class DistortedMemoryRenderer extends GeoItemRenderer<DistortedMemoryItem> {
    /**
     * This is the same texture path the special variant uses for its glow, so editing the image
     * changes both items.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/item/distorted_memory.png");

    public DistortedMemoryRenderer() {
        super(new DistortedMemoryModel());
        addRenderLayer(new DistortedMemoryGlowLayer(this));
    }

    private static class DistortedMemoryGlowLayer extends GeoRenderLayer<DistortedMemoryItem> {
        public DistortedMemoryGlowLayer(GeoItemRenderer<DistortedMemoryItem> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DistortedMemoryItem animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // This is packed light with block and sky light at 15; the incoming packedLight and
            // buffer are not used in this pass.
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
