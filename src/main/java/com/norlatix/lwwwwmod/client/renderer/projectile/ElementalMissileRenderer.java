/*
 * Draws the elemental missile with GeckoLib plus two extra passes that redraw the model at full
 * light. The constructor registers ElementalGlowLayer first and BaseGlowLayer second. The first
 * pass uses GLOW_TEXTURE tinted by the entity's glow colour and alpha; the second uses
 * BASE_GLOW_TEXTURE untinted. Both layers re-render the baked model handed to them instead of
 * fetching the default one, and neither touches the pose stack.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.ElementalMissileModel;
import com.norlatix.lwwwwmod.entity.projectile.ElementalMissileEntity;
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
 * 元素飞弹渲染器
 * 使用 GeckoLib 渲染，带有动态颜色发光效果
 */
public class ElementalMissileRenderer extends GeoEntityRenderer<ElementalMissileEntity> {
    
    /**
     * Texture for the tinted pass; its colours are multiplied by the entity's current glow colour
     * and alpha.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/elemental_missile_2.png");
    
    /**
     * Texture for the second pass, drawn with every multiplier at 1.0.
     */
    private static final ResourceLocation BASE_GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/elemental_missile.png");

    public ElementalMissileRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ElementalMissileModel());
        this.addRenderLayer(new ElementalGlowLayer(this));
        // Registered after ElementalGlowLayer, so its pass runs after the tinted one.
        this.addRenderLayer(new BaseGlowLayer(this));
    }

    /**
     * 元素发光渲染层
     */
    private static class ElementalGlowLayer extends GeoRenderLayer<ElementalMissileEntity> {
        
        public ElementalGlowLayer(GeoEntityRenderer<ElementalMissileEntity> renderer) {
            super(renderer);
        }

        /**
         * Uses the bakedModel argument directly, so it draws the same model GeckoLib resolved for
         * this frame's base pass.
         */
        @Override
        public void render(PoseStack poseStack, ElementalMissileEntity animatable, 
                          BakedGeoModel bakedModel, RenderType renderType, 
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // Read again every frame, so the glow follows the colour the entity reports at render
            // time; indices 0 to 2 are read, so the array needs at least three elements. Example:
            // color {1.0, 0.5, 0.0} with alpha 0.8 turns a white texel into (1.0, 0.5, 0.0) with
            // an alpha factor of 0.8.
            float[] color = animatable.getGlowColor();
            float alpha = animatable.getGlowAlpha();
            
            // 使用最大亮度
            int fullbright = 0xF000F0;
            
            // 渲染发光层 - 使用发光渲染类型
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            
            // 重新渲染模型，无缩放，使用动态颜色和最大亮度
            this.getRenderer().reRender(
                bakedModel,
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                color[0], // red
                color[1], // green
                color[2], // blue
                alpha     // alpha
            );
        }
    }
    
    /**
     * 基础发光渲染层
     */
    private static class BaseGlowLayer extends GeoRenderLayer<ElementalMissileEntity> {
        
        // 基础纹理的颜色 - 默认为白色
        private static final float BASE_RED = 1.0f;
        private static final float BASE_GREEN = 1.0f;
        private static final float BASE_BLUE = 1.0f;
        private static final float BASE_ALPHA = 1.0f;
        
        public BaseGlowLayer(GeoEntityRenderer<ElementalMissileEntity> renderer) {
            super(renderer);
        }

        /**
         * Same steps as ElementalGlowLayer but with the fixed BASE_ constants, so this pass never
         * changes with the entity's state.
         */
        @Override
        public void render(PoseStack poseStack, ElementalMissileEntity animatable, 
                          BakedGeoModel bakedModel, RenderType renderType, 
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // 发光效果使用最大亮度
            int fullbright = 0xF000F0;
            
            // 渲染基础发光纹理
            RenderType glowRenderType = RenderType.m_110488_(BASE_GLOW_TEXTURE);
            
            // Light 0xF000F0 sets 240 in both halves of the packed value and ignores the
            // packedLight argument, so this pass stays bright in darkness.
            getRenderer().reRender(
                bakedModel,
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                BASE_RED,   // red
                BASE_GREEN, // green
                BASE_BLUE,  // blue
                BASE_ALPHA  // alpha
            );
        }
    }
}
