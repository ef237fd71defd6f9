/*
 * Renders the grass entity through GeckoLib with GrassModel and attaches a glow layer that draws a
 * second texture over the model. The glow appears only while the entity reports isEnhanced(). The
 * check runs on every frame, so the glow appears and disappears as that flag changes, with no work
 * needed in the renderer. When it draws, the layer uses full brightness in place of the incoming
 * light and keeps the incoming overlay.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.GrassModel;
import com.norlatix.lwwwwmod.entity.GrassEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GrassRenderer extends GeoEntityRenderer<GrassEntity> {
    /**
     * Read only by the glow layer; the normal pass gets its texture elsewhere.
     */
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/grass_2.png");

    public GrassRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GrassModel());
        this.addRenderLayer(new GrassGlowLayer(this));
    }

    @Override
    public void preRender(PoseStack poseStack, GrassEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    private static class GrassGlowLayer extends GeoRenderLayer<GrassEntity> {
        public GrassGlowLayer(GeoEntityRenderer<GrassEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, GrassEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 未强化时不渲染自发光层
            if (!animatable.isEnhanced()) {
                // Only the glow pass is skipped here. The normal model pass is unaffected, so a
                // grass entity that is not enhanced still appears, just without the overlay.
                return;
            }
            
            // 15728880 equals 0xF000F0: 240 in the low and high 16 bits of the packed light value,
            // used instead of packedLight.
            int fullbright = 15728880;
            ResourceLocation glowTexture = GrassRenderer.GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // These two opening calls have matching closing calls after the redraw, in reverse
            // order. That is why the early return above comes before them.
            poseStack.m_85836_();
            renderType.m_110185_();
            
            // Draws the default baked model again, into the buffer bufferSource returns for the
            // glow type, with an opaque white tint so the texture colours pass through unchanged.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
                glowRenderType, bufferSource.m_6299_(glowRenderType),
                partialTick, fullbright, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f
            );

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
