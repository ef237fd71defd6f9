/*
 * Renders the light entity with the GeckoLib defaults and adds a second, full-brightness pass that
 * redraws the entire model with GLOW_TEXTURE. The layer holds no state. Each frame it builds the
 * glow render type with m_234338_ and calls reRender once, with no pose or render-state
 * bracketing.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonLightModel;
import com.norlatix.lwwwwmod.entity.NeonLightEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Neon Light 实体渲染器：带自发光第二层
 */
public class NeonLightRenderer extends GeoEntityRenderer<NeonLightEntity> {
    /**
     * No base texture is declared in this class, so the base pass takes its texture from
     * NeonLightModel.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_light_2.png");

    public NeonLightRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonLightModel());
        this.addRenderLayer(new NeonLightGlowLayer(this));
    }

    private static class NeonLightGlowLayer extends GeoRenderLayer<NeonLightEntity> {
        public NeonLightGlowLayer(GeoEntityRenderer<NeonLightEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonLightEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // Uses getDefaultBakedModel(animatable) rather than the bakedModel argument,
            // fullbright instead of packedLight, the unchanged packedOverlay, and a tint of 1.0F
            // for red, green, blue and alpha.
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowRenderType,
                    bufferSource.m_6299_(glowRenderType),
                    partialTick,
                    fullbright,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }
}
