/*
 * Renders the fragment entity through GeckoLib and registers one extra render layer in the
 * constructor. GeckoLib calls that layer while rendering the entity. The layer re-renders the
 * default baked model with a second texture at a fixed light value, so the glow does not change
 * with world lighting. The preRender override only forwards to the parent.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.DistortedMemoryFragmentModel;
import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;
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
 * 扭曲记忆碎片渲染器
 */
public class DistortedMemoryFragmentRenderer extends GeoEntityRenderer<DistortedMemoryFragmentEntity> {
    
    /**
     * This texture is read only by the nested glow layer, which can reach it because the field is
     * static.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/distorted_memory_fragment_2.png");
    
    public DistortedMemoryFragmentRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DistortedMemoryFragmentModel());
        // The layer is registered once per renderer instance; without this call the glow texture
        // would never be drawn.
        this.addRenderLayer(new DistortedMemoryFragmentGlowLayer(this));
    }
    
    @Override
    public void preRender(PoseStack poseStack, DistortedMemoryFragmentEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
    
    /**
     * 扭曲记忆碎片发光渲染层
     */
    private static class DistortedMemoryFragmentGlowLayer extends GeoRenderLayer<DistortedMemoryFragmentEntity> {
        /**
         * The layer is static and holds no state of its own; it reaches the renderer only through
         * the reference passed here.
         */
        public DistortedMemoryFragmentGlowLayer(GeoEntityRenderer<DistortedMemoryFragmentEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DistortedMemoryFragmentEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // This fixed value replaces packedLight for the glow pass, so the glow looks the same
            // in dark and bright places.
            int fullbright = 15728880; // 最大亮度
            
            // 渲染发光效果
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            // The layer's own bakedModel, renderType and buffer arguments are ignored. It fetches
            // the default baked model and a new buffer for the glow render type, then draws with
            // white tint and full alpha.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1, 1, 1, 1);
        }
    }
}
