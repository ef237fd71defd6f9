/*
 * Draws the resin projectile with GeckoLib and one layer that redraws the default baked model with
 * a second texture at full light. The layer brackets its re-render twice: the pose stack with
 * m_85836_/m_85849_, and the incoming renderType with m_110185_ before and m_110188_ after. The
 * glow pass uses RenderType.m_110488_ built from GLOW_TEXTURE, not the incoming type.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.ResinModel;
import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;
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
 * 树脂渲染器
 * 使用 GeckoLib 渲染，带有发光效果
 */
public class ResinRenderer extends GeoEntityRenderer<ResinEntity> {
    
    /**
     * Texture for the glow pass only; the base texture comes from ResinModel.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/resin_2.png");

    public ResinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ResinModel());
        // The constructor is the only place the layer is added, so each renderer instance draws
        // one glow pass per frame.
        this.addRenderLayer(new ResinGlowLayer(this));
    }

    /**
     * Forwards every argument to GeckoLib unchanged, so the base pass keeps its default size and
     * colour.
     */
    @Override
    public void preRender(PoseStack poseStack, ResinEntity animatable, software.bernie.geckolib.cache.object.BakedGeoModel model, net.minecraft.client.renderer.MultiBufferSource bufferSource, com.mojang.blaze3d.vertex.VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // 正常渲染，不缩放
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * 树脂发光渲染层
     */
    private static class ResinGlowLayer extends GeoRenderLayer<ResinEntity> {
        
        public ResinGlowLayer(GeoEntityRenderer<ResinEntity> renderer) {
            super(renderer);
        }

        /**
         * The bakedModel argument is unused; getDefaultBakedModel is drawn instead, with the
         * layer's own render type.
         */
        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, ResinEntity animatable, 
                          software.bernie.geckolib.cache.object.BakedGeoModel bakedModel, net.minecraft.client.renderer.RenderType renderType, 
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // 使用最大亮度
            int fullbright = 0xF000F0;
            
            // 渲染发光层 - 使用发光渲染类型
            net.minecraft.client.renderer.RenderType glowRenderType = net.minecraft.client.renderer.RenderType.m_110488_(GLOW_TEXTURE);
            
            // 重新渲染模型，使用原始颜色和最大亮度
            poseStack.m_85836_();
            
            // 应用当前渲染类型的渲染状态
            renderType.m_110185_();
            
            // Light 0xF000F0 is 240 in both halves of the packed value, replacing the world's
            // packedLight; the four 1.0 multipliers keep the texture's own colours.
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
                1.0f, // red - 使用原始颜色
                1.0f, // green - 使用原始颜色
                1.0f, // blue - 使用原始颜色
                1.0f  // alpha
            );
            
            // 清除渲染状态
            renderType.m_110188_();
            
            // Closes the m_85836_ from before the re-render, after m_110188_ has undone the
            // m_110185_ call, so both pairs nest in the same order they were opened.
            poseStack.m_85849_();
        }
    }
}
