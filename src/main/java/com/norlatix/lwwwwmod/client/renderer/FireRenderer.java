/*
 * Renders FireEntity through GeckoLib with FireModel and registers one glow layer in the
 * constructor. When GeckoLib invokes that layer, it re-renders the default baked model with a
 * second texture at fixed full light, so the glow does not depend on world lighting. The preRender
 * override only forwards to the parent.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.FireModel;
import com.norlatix.lwwwwmod.entity.FireEntity;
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
 * 火渲染器
 */
public class FireRenderer extends GeoEntityRenderer<FireEntity> {
    
    /**
     * This texture is read only by the static nested layer below.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/fire_2.png");
    
    public FireRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FireModel());
        // The glow depends on this registration; a renderer built without it draws only the base
        // texture.
        this.addRenderLayer(new FireGlowLayer(this));
    }
    
    @Override
    public void preRender(PoseStack poseStack, FireEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
    
    /**
     * 火发光渲染层
     */
    private static class FireGlowLayer extends GeoRenderLayer<FireEntity> {
        /**
         * The layer holds no fields of its own and reaches the renderer through the reference
         * given here.
         */
        public FireGlowLayer(GeoEntityRenderer<FireEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, FireEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // This fixed value is passed to reRender in place of packedLight.
            int fullbright = 15728880; // 最大亮度
            
            // 使用半透明渲染类型
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // The glow pass uses the default baked model and its own buffer instead of the
            // bakedModel and buffer the layer receives, and draws with white tint at full alpha.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1, 1, 1, 1);
        }
    }
}
