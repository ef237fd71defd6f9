/*
 * Renders the neon serpent through GeckoLib at double size, with two extra layer passes: GlowLayer
 * redraws the whole model with a second texture at full brightness, and StarMaskLayer adds its own
 * pass. Culling is turned off, so the entity is never skipped for being outside the view, and the
 * base texture is the same fixed resource for every serpent.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonSerpentModel;
import com.norlatix.lwwwwmod.client.renderer.layer.StarMaskLayer;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;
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

public class NeonSerpentRenderer extends GeoEntityRenderer<NeonSerpentEntity> {

    // 纹理路径定义
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_serpent.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_serpent_2.png");

    public NeonSerpentRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonSerpentModel());

        // 注册渲染层
        this.addRenderLayer(new GlowLayer(this));
        // GlowLayer is registered first, so its pass runs before StarMaskLayer's, both after the
        // base model.
        this.addRenderLayer(new StarMaskLayer(this));

        // 取消阴影
        this.f_114477_ = 0.0F;
        this.f_114478_ = 0.0F;
    }

    @Override
    public void m_7392_(NeonSerpentEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Everything the super call draws, both layers included, sees the uniform 2x scale set up
        // here, so a model part one block long is drawn two blocks long.
        poseStack.m_85836_();
        // 将模型放大至 2.0F
        poseStack.m_85841_(2f, 2.0f, 2f);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /**
     * 始终渲染，不做视锥剔除
     */
    @Override
    public boolean m_5523_(NeonSerpentEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // The camera and position arguments are ignored, so off-screen serpents still pay for the
        // base pass and both layers.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(NeonSerpentEntity entity) {
        return BASE_TEXTURE;
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Casts directly, so any GeoAnimatable that is not a NeonSerpentEntity throws
        // ClassCastException.
        return m_5478_((NeonSerpentEntity) animatable);
    }

    /**
     * 外发光层：以全亮度重新渲染发光纹理
     */
    private static class GlowLayer extends GeoRenderLayer<NeonSerpentEntity> {
        public GlowLayer(GeoEntityRenderer<NeonSerpentEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonSerpentEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 强制最高亮度，实现超越环境光的发光
            int fullbright = 0xF000F0;

            // The bakedModel and buffer passed in are not used. The default baked model is drawn
            // again into a fresh buffer for glowRenderType, with light fixed at 0xF000F0 (240 in
            // both packed halves). Colour multipliers of 1.0 leave the glow texture's colours and
            // alpha unchanged.
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);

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
                    1.0f, 1.0f, 1.0f, 1.0f
            );
        }
    }
}
