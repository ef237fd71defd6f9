/*
 * Renders the neon stop through GeckoLib, enlarged by 1.2 on every axis, plus a glow layer that
 * redraws the whole model with a second texture at full brightness. No texture or render type
 * method is overridden here, so the base pass uses what the superclass and NeonStopModel supply.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonStopModel;
import com.norlatix.lwwwwmod.entity.NeonStopEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonStopRenderer extends GeoEntityRenderer<NeonStopEntity> {

    // 外发光层纹理
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_stop_2.png");

    public NeonStopRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonStopModel());
        // 注册发光层
        this.addRenderLayer(new NeonStopGlowLayer(this));
    }

    @Override
    public void m_7392_(NeonStopEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // This is a uniform 1.2 scale, so a model part one block long is drawn 1.2 blocks long.
        // The glow layer is drawn inside the super call, so it scales with the model.
        poseStack.m_85841_(1.2f, 1.2f, 1.2f);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /**
     * 内部类：外发光层
     */
    private static class NeonStopGlowLayer extends GeoRenderLayer<NeonStopEntity> {
        public NeonStopGlowLayer(GeoEntityRenderer<NeonStopEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonStopEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 强制全亮
            int fullbright = 0xF000F0;
            // As in the other glow layers, the given bakedModel and buffer are set aside. reRender
            // redraws the default baked model into a new buffer for glowRenderType, with light
            // fixed at 0xF000F0 and colour multipliers of 1.0 that leave the texture unchanged.
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);

            // 使用 reRender 进行二次渲染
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
