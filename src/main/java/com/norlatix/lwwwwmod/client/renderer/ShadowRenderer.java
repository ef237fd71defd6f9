/*
 * Renders a shadow entity at 1.5 times its size, using a fixed base texture and two extra layers
 * added in order. The first layer redraws the model with shadow_3 when isSpecial is true and
 * shadow_2 otherwise, at light 0xF000F0 and full opacity. While isInCombat is true, the second
 * layer redraws the model with the base texture tinted black. In the same state actuallyRender
 * drops the alpha to 0.3 and getRenderType returns a different render type. That one flag
 * therefore changes the opacity, the render type and the black layer together.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.ShadowModel;
import com.norlatix.lwwwwmod.entity.ShadowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ShadowRenderer extends GeoEntityRenderer<ShadowEntity> {
    private static final ResourceLocation BASE_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/shadow.png");
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/shadow_2.png");

    // --- 特殊发光贴图 ---
    private static final ResourceLocation SPECIAL_GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/shadow_3.png");

    public ShadowRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ShadowModel());

        // --- 动态发光层 ---
        addRenderLayer(new GeoRenderLayer<ShadowEntity>(this) {
            // The texture is chosen again on every call, so a change to isSpecial shows up on the
            // next frame.
            @Override
            public void render(PoseStack poseStack, ShadowEntity entity, BakedGeoModel bakedModel,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                               int packedLight, int packedOverlay) {

                // --- 根据 isSpecial() 决定使用哪张贴图 ---
                ResourceLocation currentGlowTexture = entity.isSpecial() ? SPECIAL_GLOW_TEXTURE : GLOW_TEXTURE;

                // The glow pass is drawn white at alpha 1 with light 0xF000F0, whatever
                // packedLight the layer received.
                RenderType glowRenderType = RenderType.m_234338_(currentGlowTexture);
                VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);

                getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowRenderType, glowBuffer, partialTick, 0xF000F0, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
            }
        });

        // 战斗状态下叠加纯黑层
        addRenderLayer(new GeoRenderLayer<ShadowEntity>(this) {
            // This layer draws only during combat; outside combat it adds nothing.
            @Override
            public void render(PoseStack poseStack, ShadowEntity entity, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
                if (entity.isInCombat()) {
                    RenderType solidBlackRenderType = RenderType.m_110473_(BASE_TEXTURE);
                    VertexConsumer blackBuffer = bufferSource.m_6299_(solidBlackRenderType);
                    // The tint of 0, 0, 0 turns the base texture black, while packedLight is
                    // passed through unchanged.
                    getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, solidBlackRenderType, blackBuffer, partialTick, packedLight, packedOverlay, 0.0f, 0.0f, 0.0f, 1.0f);
                }
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(ShadowEntity entity) {
        // The same texture is returned in every state; the isSpecial variants apply only to the
        // glow layer.
        return BASE_TEXTURE;
    }

    /**
     * The incoming alpha is ignored: during combat every call here draws at 0.3, otherwise at 1.0.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, ShadowEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // The scale sits between m_85836_ and m_85849_ at the end, so the 1.5 factor applies only
        // to this call's drawing.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        if (animatable.isInCombat()) {
            super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, 0.3f);
        } else {
            super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, 1.0f);
        }

        poseStack.m_85849_();
    }

    /**
     * Returns m_110473_ while isInCombat is true and m_110470_ otherwise, in step with the alpha
     * choice in actuallyRender.
     */
    @Override
    public RenderType getRenderType(ShadowEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        if (animatable.isInCombat()) {
            return RenderType.m_110473_(texture);
        } else {
            return RenderType.m_110470_(texture);
        }
    }

    /**
     * The cast throws ClassCastException if the animatable is not a ShadowEntity.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((ShadowEntity) animatable);
    }
}
