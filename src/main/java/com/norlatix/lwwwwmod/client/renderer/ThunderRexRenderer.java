/*
 * Draws the thunder rex entity through GeckoLib in two passes over the same model: a base pass
 * with the main texture, then a render layer, added in the constructor, that draws the model again
 * with a second texture at packed light 0xF000F0. The layer keeps the renderer it was built with
 * and calls back into its reRender, handing it the same pose stack, partial tick and overlay, so
 * the glow copy lines up with the base model. getRenderType builds the base pass's render type
 * from whatever texture it is given.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.ThunderRexModel;
import com.norlatix.lwwwwmod.entity.ThunderRexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ThunderRexRenderer extends GeoEntityRenderer<ThunderRexEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/thunder_rex.png");
    /**
     * Read only by the glow layer, which draws it over the base model.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/thunder_rex_2.png");

    public ThunderRexRenderer(EntityRendererProvider.Context renderManager) {
        // The layer stores this renderer so it can call reRender on it each frame.
        super(renderManager, new ThunderRexModel());
        // 使用 addRenderLayer 添加发光层
        this.addRenderLayer(new ThunderRexGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(ThunderRexEntity entity) {
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(ThunderRexEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Uses the texture argument rather than TEXTURE, so the base pass follows whatever texture
        // the caller passes in.
        return RenderType.m_110458_(texture);
    }

    // 发光层
    private static class ThunderRexGlowLayer extends GeoRenderLayer<ThunderRexEntity> {
        public ThunderRexGlowLayer(GeoEntityRenderer<ThunderRexEntity> renderer) {
            super(renderer);
        }

        /**
         * The incoming packedLight, renderType and buffer are set aside. The model comes from
         * getDefaultBakedModel rather than bakedModel, the buffer is fetched fresh from
         * bufferSource for the glow render type, and packedOverlay passes through with all four
         * colour factors at 1.0.
         */
        @Override
        public void render(PoseStack poseStack, ThunderRexEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 强制满亮度
            int fullbright = 0xF000F0;

            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);

            // 用发光纹理重新渲染模型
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
        }
    }
}
