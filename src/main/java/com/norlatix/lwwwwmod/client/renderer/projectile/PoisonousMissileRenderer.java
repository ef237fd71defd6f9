/*
 * Draws the poisonous missile with GeckoLib and adds one layer that redraws the default baked
 * model with a second texture at full light. The constructor registers the layer; preRender passes
 * through unchanged. After the base pass, the layer calls the owning renderer's reRender with
 * RenderType.m_110488_ built from GLOW_TEXTURE, inside an m_85836_/m_85849_ bracket.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.PoisonousMissileModel;
import com.norlatix.lwwwwmod.entity.projectile.PoisonousMissileEntity;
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
 * 毒液飞弹渲染器
 * 使用 GeckoLib 渲染，带有自发光效果
 */
public class PoisonousMissileRenderer extends GeoEntityRenderer<PoisonousMissileEntity> {
    
    /**
     * Texture for the glow pass only; the base texture comes from PoisonousMissileModel.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/poisonous_missile_2.png");

    public PoisonousMissileRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new PoisonousMissileModel());
        // Without this layer only the base model is drawn each frame.
        this.addRenderLayer(new PoisonousMissileGlowLayer(this));
    }

    /**
     * Only forwards every argument to GeckoLib, so the base pass keeps its default size and
     * colour.
     */
    @Override
    public void preRender(PoseStack poseStack, PoisonousMissileEntity animatable, software.bernie.geckolib.cache.object.BakedGeoModel model, net.minecraft.client.renderer.MultiBufferSource bufferSource, com.mojang.blaze3d.vertex.VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // 正常渲染，不缩放
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * 毒液飞弹发光渲染层
     */
    private static class PoisonousMissileGlowLayer extends GeoRenderLayer<PoisonousMissileEntity> {
        
        public PoisonousMissileGlowLayer(GeoEntityRenderer<PoisonousMissileEntity> renderer) {
            super(renderer);
        }

        /**
         * Ignores the renderType and bakedModel arguments; it fetches getDefaultBakedModel and
         * builds its own render type, so another model resolved for the base pass would not show
         * in the glow.
         */
        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, PoisonousMissileEntity animatable, 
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
            
            // 0xF000F0 puts 240 in both halves of the packed light, so the glow ignores the
            // world's packedLight; multipliers of 1.0 draw the glow texture as stored.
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
            
            // Matches the m_85836_ call before the re-render; both must stay together so the stack
            // is balanced when GeckoLib continues.
            poseStack.m_85849_();
        }
    }
}
