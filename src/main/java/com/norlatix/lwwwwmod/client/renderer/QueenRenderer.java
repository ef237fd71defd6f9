/*
 * Renders the first-phase queen through GeckoLib: the base model is drawn with the render type
 * from getRenderType, and three layers added in the constructor each re-render the default baked
 * model with a texture taken from ModelQueen. The second glow layer varies its alpha with the
 * entity's f_19797_ value, and the stroke layer draws with a fixed packed light instead of the
 * incoming one.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.ModelQueen;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Queen的GeckoLib渲染器
 * 功能：
 * 1. 渲染GeckoLib动画模型
 * 2. 渲染双层发光层（基于动画模型调用）
 * 3. 渲染纹理描边层（基于动画模型调用）
 */
public class QueenRenderer extends GeoEntityRenderer<QueenEntity> {

    /**
     * Only the cast in the constructor sets this field; the layers still fetch and cast the model
     * through getRenderer().
     */
    private final ModelQueen model;

    public QueenRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelQueen());
        // The layers also cast getGeoModel() to ModelQueen, so the model passed to super must keep
        // that type.
        this.model = (ModelQueen) this.getGeoModel();

        // 添加三层渲染
        this.addRenderLayer(new GlowLayer1(this));
        this.addRenderLayer(new GlowLayer2(this));
        this.addRenderLayer(new StrokeLayer(this));
    }

    @Override
    public RenderType getRenderType(QueenEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is ignored; the render type comes from m_5478_, built with
        // m_110452_ rather than the factory the phase-two renderer uses.
        return RenderType.m_110452_(this.m_5478_(animatable));
    }

    // 发光层1内部类：主要发光纹理
    private static class GlowLayer1 extends GeoRenderLayer<QueenEntity> {

        public GlowLayer1(GeoEntityRenderer<QueenEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取发光纹理
            ModelQueen model = (ModelQueen) getRenderer().getGeoModel();
            ResourceLocation glowTexture = model.getLightTexture1();

            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // The default baked model is re-rendered with white colour, full alpha and the
            // incoming packedLight.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, glowRenderType, bufferSource.m_6299_(glowRenderType),
                    partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    // 发光层2内部类：次要发光纹理
    private static class GlowLayer2 extends GeoRenderLayer<QueenEntity> {

        public GlowLayer2(GeoEntityRenderer<QueenEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取发光纹理（第二层）
            ModelQueen model = (ModelQueen) getRenderer().getGeoModel();
            ResourceLocation glowTexture = model.getLightTexture2();

            // Uses m_234338_, unlike the first glow layer's m_110488_.
            RenderType glowRenderType = RenderType.m_234338_(glowTexture);
            // 应用动态发光效果
            float alpha = 0.5f + 0.5f * Mth.m_14031_(animatable.f_19797_ * 0.1f);
            // Only f_19797_ drives the alpha, not partialTick, so it changes only when that value
            // does.
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, glowRenderType, glowBuffer,
                    partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, alpha);
        }
    }

    // 描边渲染层内部类：纹理描边层
    private static class StrokeLayer extends GeoRenderLayer<QueenEntity> {

        public StrokeLayer(GeoEntityRenderer<QueenEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取描边纹理（第三层）
            int fullbrightLight = 15728880;

            ModelQueen model = (ModelQueen) getRenderer().getGeoModel();

            ResourceLocation strokeTexture = model.getStrokeTexture();

            RenderType strokeRenderType = RenderType.m_110488_(strokeTexture);

            // Only the pose stack is bracketed here, with m_85849_ after reRender; no render type
            // calls are made around it.
            poseStack.m_85836_();

            // The fixed light value replaces packedLight, so the stroke does not follow the light
            // level at the entity.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, strokeRenderType, bufferSource.m_6299_(strokeRenderType),
                    partialTick, fullbrightLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

            poseStack.m_85849_();
        }
    }
}
