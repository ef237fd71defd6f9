/*
 * Draws the fire-and-ice entity through GeckoLib with a base pass and two glow layers that trade
 * places according to the entity's skill state. Each layer fetches its glow texture from the
 * renderer's model on every frame. GlowLayer3 draws only when isUsingSkill() and isIceSkill() are
 * both true, and GlowLayer2 draws in every other case, so exactly one glow texture appears per
 * frame. For example, skill with ice selects texture 3, and skill without ice or no skill selects
 * texture 2.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonFireIceModel;
import com.norlatix.lwwwwmod.entity.NeonFireIceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonFireIceRenderer extends GeoEntityRenderer<NeonFireIceEntity> {
    private final NeonFireIceModel model;

    public NeonFireIceRenderer(EntityRendererProvider.Context context) {
        super(context, new NeonFireIceModel());
        // Reads back the model handed to super on the line above, so the cast to NeonFireIceModel
        // cannot fail.
        this.model = (NeonFireIceModel) this.getGeoModel();
        this.addRenderLayer(new GlowLayer2(this));
        this.addRenderLayer(new GlowLayer3(this));
    }

    @Override
    public RenderType getRenderType(NeonFireIceEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Builds the base pass from m_5478_(animatable) rather than from the texture argument, so
        // that method decides the base texture.
        return RenderType.m_110452_(this.m_5478_(animatable));
    }

    private static class GlowLayer2 extends GeoRenderLayer<NeonFireIceEntity> {
        public GlowLayer2(GeoEntityRenderer<NeonFireIceEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonFireIceEntity animatable, BakedGeoModel bakedModel,
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                          float partialTick, int packedLight, int packedOverlay) {
            // 放大招且是冰属性时不渲染此发光层
            if (animatable.isUsingSkill() && animatable.isIceSkill()) {
                return;
            }
            // The layers are static nested classes and cannot reach the outer model field, so they
            // cast the renderer's model instead; this holds only while the renderer is built with
            // a NeonFireIceModel.
            ResourceLocation glowTexture = ((NeonFireIceModel) getRenderer().getGeoModel()).getLightTexture2();
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            // Redraws the whole default baked model with the glow render type and the incoming
            // packedLight. The four 1.0F values are the red, green, blue and alpha of a white,
            // opaque tint, so the glow texture's colours pass through unchanged.
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowRenderType,
                    bufferSource.m_6299_(glowRenderType),
                    partialTick,
                    packedLight,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }

    private static class GlowLayer3 extends GeoRenderLayer<NeonFireIceEntity> {
        public GlowLayer3(GeoEntityRenderer<NeonFireIceEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonFireIceEntity animatable, BakedGeoModel bakedModel,
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                          float partialTick, int packedLight, int packedOverlay) {
            // 仅在“大招 + 冰属性”时渲染发光3贴图
            if (!(animatable.isUsingSkill() && animatable.isIceSkill())) return;
            ResourceLocation glowTexture = ((NeonFireIceModel) getRenderer().getGeoModel()).getLightTexture3();
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowRenderType,
                    bufferSource.m_6299_(glowRenderType),
                    partialTick,
                    packedLight,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }
}
