/*
 * Renders the lantern entity with one texture used twice: once for the base pass through
 * m_110452_, and again by a glow layer through m_110488_ at full brightness. Because the glow
 * layer reuses TEXTURE, changing that constant changes both passes together. The glow draw sits
 * inside a pose push and pop and inside m_110185_/m_110188_ on the base render type, and both
 * close in reverse order after reRender.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonLanternModel;
import com.norlatix.lwwwwmod.entity.NeonLanternEntity;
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

public class NeonLanternRenderer extends GeoEntityRenderer<NeonLanternEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_lantern.png");

    public NeonLanternRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonLanternModel());
        this.addRenderLayer(new NeonLanternGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonLanternEntity entity) {
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(NeonLanternEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Casts straight to NeonLanternEntity, so any other GeoAnimatable type throws
        // ClassCastException; for a lantern the result is always TEXTURE.
        return m_5478_((NeonLanternEntity)animatable);
    }

    private static class NeonLanternGlowLayer extends GeoRenderLayer<NeonLanternEntity> {
        public NeonLanternGlowLayer(GeoEntityRenderer<NeonLanternEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonLanternEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            int fullbright = 0xF000F0;
            ResourceLocation glowTexture = TEXTURE; // 直接复用同一张贴图
            // The glow pass differs from the base pass only in its render type (m_110488_ here,
            // m_110452_ in getRenderType) and in the fullbright light, so those two account for
            // any visible difference.
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            poseStack.m_85836_();
            renderType.m_110185_();

            getRenderer().reRender(
                    getDefaultBakedModel(animatable),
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

            // Matches the m_110185_ call and must follow reRender; the pop after it balances the
            // push taken before the draw.
            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
