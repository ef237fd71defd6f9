/*
 * Renders the help entity enlarged by a uniform factor and adds a layer that redraws it with
 * GLOW_TEXTURE at full brightness. The scale is applied in m_7392_ around the superclass render.
 * GeckoLib runs the glow layer during that call, so the base model and the glow share the same
 * size.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonHelpModel;
import com.norlatix.lwwwwmod.entity.NeonHelpEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonHelpRenderer extends GeoEntityRenderer<NeonHelpEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_help_2.png");

    public NeonHelpRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonHelpModel());
        this.addRenderLayer(new NeonHelpGlowLayer(this));
    }

    @Override
    public void m_7392_(NeonHelpEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The push must come before the scale so the matching pop after super removes it. Without
        // the pair, the 1.3 factor would carry over to whatever the caller draws next with this
        // pose stack.
        poseStack.m_85836_();
        poseStack.m_85841_(1.3F, 1.3F, 1.3F); // 统一放大1.3倍
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    private static class NeonHelpGlowLayer extends GeoRenderLayer<NeonHelpEntity> {
        public NeonHelpGlowLayer(GeoEntityRenderer<NeonHelpEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonHelpEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {
            int fullbright = 0xF000F0; // 使用满亮度发光
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // Draws at fullbright with a white, opaque tint using the m_234338_ render type. It
            // needs no pose bracketing because the outer m_7392_ has already set up the scaled
            // pose.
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
