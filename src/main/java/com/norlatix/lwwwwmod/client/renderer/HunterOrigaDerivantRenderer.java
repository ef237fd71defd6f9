/*
 * Renders the Origa derivant entity through GeckoLib with HunterOrigaDerivantModel. It adds a glow
 * layer but leaves the base texture to the inherited lookup. Unlike the sibling renderers, its
 * layer calls reRender directly, with no pose stack push or pop and no render-state setup around
 * it. It also uses m_234338_ rather than m_110488_ for the glow render type.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.HunterOrigaDerivantModel;
import com.norlatix.lwwwwmod.entity.HunterOrigaDerivantEntity;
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
 * 猎人折纸衍生物渲染器
 * 负责使用GeckoLib渲染猎人折纸衍生物实体
 */
public class HunterOrigaDerivantRenderer extends GeoEntityRenderer<HunterOrigaDerivantEntity> {
    /**
     * The only texture this class names; the base pass gets its texture elsewhere.
     */
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/hunter_origa_derivant_2.png");

    public HunterOrigaDerivantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HunterOrigaDerivantModel());
        this.addRenderLayer(new HunterOrigaDerivantGlowLayer(this));
    }

    private static class HunterOrigaDerivantGlowLayer extends GeoRenderLayer<HunterOrigaDerivantEntity> {
        public HunterOrigaDerivantGlowLayer(GeoEntityRenderer<HunterOrigaDerivantEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, HunterOrigaDerivantEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 15728880 is 0xF000F0, setting both packed-light halves to 240. packedLight goes
            // unused.
            int fullbright = 15728880;
            // m_234338_ here, where the sibling glow layers use m_110488_.
            RenderType glowRenderType = RenderType.m_234338_(HunterOrigaDerivantRenderer.GLOW_TEXTURE);

            // Draws straight into the glow buffer with the current pose, so any transform reRender
            // leaves on poseStack is not undone here. The tint is opaque white.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack, bufferSource, animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick, fullbright, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f
            );
        }
    }
}
