/*
 * Renders the judgment tower entity with TEXTURE as its base and a full-brightness glow layer
 * built from GLOW_TEXTURE, and keeps it drawn whatever the camera's view. m_5523_ returns true for
 * every call, m_7392_ forwards to the superclass unchanged, and getTextureLocation and m_5478_
 * both resolve to TEXTURE. The glow layer wraps reRender in a pose push and pop and in
 * m_110185_/m_110188_ on the base render type, closed in reverse order after the draw.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonJudgmentTowerModel;
import com.norlatix.lwwwwmod.entity.NeonJudgmentTowerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonJudgmentTowerRenderer extends GeoEntityRenderer<NeonJudgmentTowerEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_judgment_tower.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_judgment_tower_2.png");

    public NeonJudgmentTowerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonJudgmentTowerModel());
        this.addRenderLayer(new NeonJudgmentTowerGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonJudgmentTowerEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(NeonJudgmentTowerEntity livingEntity, Frustum camera,
                          double camX, double camY, double camZ) {
        // None of the frustum or camera coordinates are read, so the result does not depend on
        // where the camera is or what it sees.
        return true; // 禁止视锥裁剪，始终渲染
    }

    @Override
    public void m_7392_(NeonJudgmentTowerEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 常规渲染
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public net.minecraft.client.renderer.RenderType getRenderType(NeonJudgmentTowerEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return net.minecraft.client.renderer.RenderType.m_110452_(texture);
    }

    /**
     * Casts without a check; passing any GeoAnimatable other than NeonJudgmentTowerEntity throws
     * ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return this.m_5478_((NeonJudgmentTowerEntity)animatable);
    }

    private static class NeonJudgmentTowerGlowLayer extends GeoRenderLayer<NeonJudgmentTowerEntity> {
        public NeonJudgmentTowerGlowLayer(GeoEntityRenderer<NeonJudgmentTowerEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, NeonJudgmentTowerEntity animatable, BakedGeoModel bakedModel, 
                          net.minecraft.client.renderer.RenderType renderType, MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 0xF000F0 puts 240 in both the block-light and sky-light halves of the packed value,
            // replacing packedLight so the glow ignores surrounding light.
            int fullbright = 0xF000F0; // 满亮度，发光效果
            
            ResourceLocation glowTexture = GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            
            // 标准发光渲染方式
            poseStack.m_85836_();
            renderType.m_110185_();
            
            // Redraws the default baked model, not the bakedModel argument, into the buffer that
            // bufferSource returns for glowRenderType, with a tint of 1.0F for red, green, blue
            // and alpha.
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
                1.0F, 1.0F, 1.0F, 1.0F
            );
            
            // 清理管线状态
            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
