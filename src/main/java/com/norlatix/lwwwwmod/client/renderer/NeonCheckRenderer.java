/*
 * Renders the neon check entity with GeckoLib using whatever texture NeonCheckModel supplies. A
 * private layer redraws the entity's default baked model with neon_check_2.png at full light. The
 * layer is added once in the constructor and runs during each base render. It requests its own
 * buffer and ignores the render type and buffer it receives. Its draw matches NeonBugRenderer's
 * glow layer step for step.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonCheckModel;
import com.norlatix.lwwwwmod.entity.NeonCheckEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonCheckRenderer extends GeoEntityRenderer<NeonCheckEntity> {

    // Glow texture path
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/neon_check_2.png");

    public NeonCheckRenderer(EntityRendererProvider.Context renderManager) {
        // No texture or render type override follows, so the base pass uses GeckoLib's defaults
        // driven by NeonCheckModel.
        super(renderManager, new NeonCheckModel());

        // Add emissive glow layer
        this.addRenderLayer(new NeonCheckGlowLayer(this));
    }

    /**
     * Emissive glow layer - renders the _2.png texture with full brightness
     */
    private static class NeonCheckGlowLayer extends GeoRenderLayer<NeonCheckEntity> {
        public NeonCheckGlowLayer(GeoEntityRenderer<NeonCheckEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonCheckEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                          int packedLight, int packedOverlay) {
            // Fullbright constant (0xF000F0)
            int fullbright = 15728880;

            // Use an emissive RenderType for the glow layer
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // The default baked model for the animatable is used rather than the bakedModel
            // argument the layer receives.
            BakedGeoModel defaultModel = getDefaultBakedModel(animatable);
            // A fresh buffer for the glow type is requested on each call, separate from the buffer
            // handed to the layer for the base type.
            getRenderer().reRender(defaultModel, poseStack, bufferSource, animatable, glowRenderType,
                    bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
