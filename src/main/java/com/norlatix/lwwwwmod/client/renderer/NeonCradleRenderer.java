/*
 * Renders the cradle entity with GeckoLib at CRADLE_SCALE, plus a private layer that redraws the
 * default baked model with neon_cradle_2.png at full light. The scale is applied in the render
 * override around the super call, so the base model and the layer both draw at the scaled size.
 * Unlike the bug and check layers, this layer wraps its draw in paired pose stack calls and in
 * paired calls on the base render type it is handed. It also builds its glow type from a different
 * RenderType factory.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonCradleModel;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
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
 * Renderer for Neon Cradle entity (摇篮)
 */
public class NeonCradleRenderer extends GeoEntityRenderer<NeonCradleEntity> {

    // Glow texture path
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/neon_cradle_2.png");

    // 摇篮模型缩放倍数
    private static final float CRADLE_SCALE = 1.5f;

    public NeonCradleRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonCradleModel());

        // Add emissive glow layer
        this.addRenderLayer(new NeonCradleGlowLayer(this));
    }

    /**
     * 重写 render 方法,在渲染前应用缩放
     */
    @Override
    public void m_7392_(NeonCradleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The paired pose stack calls keep CRADLE_SCALE confined to this entity. For example, at
        // 1.5 a model part one block tall draws 1.5 blocks tall. Without the closing call, the
        // factor would remain on the stack for later draws.
        poseStack.m_85836_();
        // 施加自定义缩放
        poseStack.m_85841_(CRADLE_SCALE, CRADLE_SCALE, CRADLE_SCALE);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Emissive glow layer - renders the _2.png texture with full brightness
     */
    private static class NeonCradleGlowLayer extends GeoRenderLayer<NeonCradleEntity> {
        public NeonCradleGlowLayer(GeoEntityRenderer<NeonCradleEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonCradleEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                          int packedLight, int packedOverlay) {
            // Fullbright constant (0xF000F0)
            int fullbright = 15728880;

            // Use glow texture render type
            ResourceLocation glowTexture = GLOW_TEXTURE;
            // The glow type comes from a different RenderType factory than the bug and check glow
            // layers use; the rest of the draw matches theirs.
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // The pose stack and the incoming base renderType are each wrapped by paired calls,
            // and the closing calls run in reverse order after reRender. Any step added in between
            // must keep both pairs matched.
            poseStack.m_85836_();
            renderType.m_110185_();

            // The default baked model for the animatable is drawn instead of the bakedModel
            // argument.
            BakedGeoModel defaultModel = getDefaultBakedModel(animatable);
            getRenderer().reRender(defaultModel, poseStack, bufferSource, animatable, glowRenderType,
                    bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
