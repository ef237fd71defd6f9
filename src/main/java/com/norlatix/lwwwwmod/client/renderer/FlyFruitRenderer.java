/*
 * Draws the fly-fruit entity with GeckoLib using FlyFruitModel, then has a nested layer draw the
 * same model a second time with a separate glow texture. The constructor registers that layer
 * once. GeckoLib then calls the layer's render with the pose stack, buffers and overlay of the
 * normal pass. The glow pass never reads the incoming light value, so its texture looks equally
 * bright in dark and lit surroundings.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.FlyFruitModel;
import com.norlatix.lwwwwmod.entity.FlyFruitEntity;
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
 * 飞行果实渲染器
 * 负责使用GeckoLib渲染飞行果实实体，并支持自发光层
 */
public class FlyFruitRenderer extends GeoEntityRenderer<FlyFruitEntity> {
    // 发光纹理
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/fly_fruit_2.png");

    public FlyFruitRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FlyFruitModel());
        this.addRenderLayer(new FlyFruitGlowLayer(this));
    }

    @Override
    public void preRender(PoseStack poseStack, FlyFruitEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Holds no state of its own and reaches the outer renderer through getRenderer().
     */
    private static class FlyFruitGlowLayer extends GeoRenderLayer<FlyFruitEntity> {
        public FlyFruitGlowLayer(GeoEntityRenderer<FlyFruitEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, FlyFruitEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 使用全亮 (15728880) 以展现纯粹的自发光效果
            int fullbright = 15728880;
            ResourceLocation glowTexture = FlyFruitRenderer.GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // The pose push here is closed by m_85849_ at the end, and m_110185_ by m_110188_, in
            // nested order. Any early return added between them would leave one of these calls
            // unmatched. The state calls act on the renderType of the normal pass, not on
            // glowRenderType.
            poseStack.m_85836_();
            
            renderType.m_110185_();
            
            // Redraws the default baked model rather than the bakedModel argument, into a buffer
            // fetched for the glow render type. The light value is 15728880 (0xF000F0, which is
            // 240 in each 16-bit half) in place of packedLight. Colour and alpha are all 1.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack, bufferSource, animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick, 
                fullbright, 
                packedOverlay,
                1.0f, 1.0f, 1.0f, 
                1.0f
            );

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
