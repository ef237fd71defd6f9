/*
 * Draws the twist-around entity with GeckoLib as a main pass plus one added glow layer, and both
 * pick their texture from the entity's isRevealed flag, so they swap together. The constructor
 * registers the layer and sets the two shadow fields. m_5478_ and getRenderType supply the main
 * texture and render type, and m_5523_ returns true for every camera and frustum.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.TwistAroundModel;
import com.norlatix.lwwwwmod.entity.TwistAroundEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TwistAroundRenderer extends GeoEntityRenderer<TwistAroundEntity> {
    
    /**
     * The first two textures serve the main pass through m_5478_ and the last two serve GlowLayer;
     * isRevealed chooses within each pair.
     */
    private static final ResourceLocation NORMAL_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/twist_around.png");
    private static final ResourceLocation REVEALED_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/twist_around_reveal.png");
    private static final ResourceLocation NORMAL_GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/twist_around_2.png");
    private static final ResourceLocation REVEALED_GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/twist_around_3.png");
    
    public TwistAroundRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TwistAroundModel());
        
        // 添加发光层
        this.addRenderLayer(new GlowLayer(this));
        
        // 设置阴影半径和强度
        this.f_114477_ = 1.0F;
        this.f_114478_ = 1.0F;
    }
    
    /**
     * The flag is checked on every call, so the main texture switches to twist_around_reveal.png
     * as soon as isRevealed turns true, and back again when it turns false.
     */
    @Override
    public ResourceLocation m_5478_(TwistAroundEntity animatable) {
        // 根据实体的显现状态返回对应的纹理
        return animatable.isRevealed() ? REVEALED_TEXTURE : NORMAL_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(TwistAroundEntity animatable, ResourceLocation texture, 
                                   MultiBufferSource bufferSource, float partialTick) {
        // 使用半透明渲染类型
        return RenderType.m_110473_(texture);
    }
    
    @Override
    public void m_7392_(TwistAroundEntity entity, float entityYaw, float partialTick, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // m_85836_ here and m_85849_ after the super call bracket the whole inherited render; keep
        // them as a pair around it.
        poseStack.m_85836_();
        
        // 调用父类的渲染方法
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        poseStack.m_85849_();
    }
    
    /**
     * All five arguments are ignored, so neither the frustum nor the camera coordinates can change
     * the answer.
     */
    @Override
    public boolean m_5523_(TwistAroundEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // 始终渲染，不进行视锥剔除
        return true;
    }
    
    /**
     * 发光层渲染器
     */
    private static class GlowLayer extends GeoRenderLayer<TwistAroundEntity> {
        
        /**
         * The layer keeps the owning renderer and reaches it again through getRenderer() to redraw
         * the same baked model.
         */
        public GlowLayer(GeoEntityRenderer<TwistAroundEntity> renderer) {
            super(renderer);
        }
        
        @Override
        public void render(PoseStack poseStack, TwistAroundEntity animatable, BakedGeoModel bakedModel, 
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // 始终渲染发光层
            
            // 设置发光渲染
            int fullbright = 0xF000F0; // 全亮度
            // The isRevealed test matches m_5478_, so twist_around_3.png pairs with the revealed
            // main texture and twist_around_2.png with the normal one.
            ResourceLocation glowTexture = animatable.isRevealed() ? REVEALED_GLOW_TEXTURE : NORMAL_GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_234338_(glowTexture);
            // The glow pass fetches its own render type and buffer and does not use the renderType
            // and buffer arguments. The reRender below passes fullbright in place of packedLight,
            // passes packedOverlay through, and uses 1.0 for all four colour values, so the glow
            // texture is neither tinted nor faded.
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);
            
            // 渲染发光层
            this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, 
                                      glowRenderType, glowBuffer, partialTick, fullbright, 
                                      packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
