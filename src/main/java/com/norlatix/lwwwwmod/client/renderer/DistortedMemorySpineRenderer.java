/*
 * Renders the spine entity through GeckoLib with DistortedMemorySpineModel. Its render type is
 * always built from the texture getter rather than from the texture argument. A glow layer
 * registered in the constructor re-renders the default baked model with a second texture at fixed
 * full light. The preRender override only forwards to the parent.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.DistortedMemorySpineModel;
import com.norlatix.lwwwwmod.entity.DistortedMemorySpineEntity;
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
 * 扭曲记忆之脊渲染器
 */
public class DistortedMemorySpineRenderer extends GeoEntityRenderer<DistortedMemorySpineEntity> {
    
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/distorted_memory_spine_2.png");
    
    public DistortedMemorySpineRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DistortedMemorySpineModel());
        // Set to zero here, as in the second-form renderers.
        this.f_114477_ = 0.0F;
        // Registering the layer here is what makes GeckoLib draw the glow; without it only the
        // base texture appears.
        this.addRenderLayer(new DistortedMemorySpineGlowLayer(this));
    }
    
    @Override
    public void preRender(PoseStack poseStack, DistortedMemorySpineEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
    
    @Override
    public RenderType getRenderType(DistortedMemorySpineEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture parameter is ignored and the render type is built from the getter's result
        // for this entity. Any texture GeckoLib passes in is therefore replaced by the entity's
        // own.
        return RenderType.m_110470_(m_5478_(animatable));
    }
    
    /**
     * 扭曲记忆之脊发光渲染层
     */
    private static class DistortedMemorySpineGlowLayer extends GeoRenderLayer<DistortedMemorySpineEntity> {
        public DistortedMemorySpineGlowLayer(GeoEntityRenderer<DistortedMemorySpineEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DistortedMemorySpineEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // This value replaces packedLight for the glow pass, so the glow does not vary with
            // world lighting.
            int fullbright = 15728880; // 最大亮度
            
            // 使用半透明渲染类型
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // The default baked model and a fresh buffer for the glow type are used instead of the
            // layer's own bakedModel and buffer arguments. Tint and alpha are all 1.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1, 1, 1, 1);
        }
    }
}
