/*
 * Renders the neon slip through GeckoLib at its normal size. The base pass uses a render type
 * built from the fixed TEXTURE, and a glow layer redraws the full model with a second texture at
 * full brightness. Unlike the other renderers here, the glow pass is wrapped in calls on the
 * incoming render type and on the pose stack.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonSlipModel;
import com.norlatix.lwwwwmod.entity.NeonSlipEntity;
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

public class NeonSlipRenderer extends GeoEntityRenderer<NeonSlipEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_slip.png");
    // 发光层纹理
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_slip_2.png");

    public NeonSlipRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonSlipModel());
        this.addRenderLayer(new NeonSlipGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonSlipEntity entity) {
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(NeonSlipEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Whatever texture GeckoLib passes in is handed to m_110452_, and bufferSource and
        // partialTick are ignored, so every slip gets its base render type from the same factory.
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((NeonSlipEntity) animatable);
    }

    private static class NeonSlipGlowLayer extends GeoRenderLayer<NeonSlipEntity> {
        public NeonSlipGlowLayer(GeoEntityRenderer<NeonSlipEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonSlipEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 0xF000F0 sets both halves of the packed light to 0xF0 (240): block light in the low
            // 16 bits and sky light in the high 16 bits, the maximum for each. The glow therefore
            // ignores the world's packedLight.
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

            poseStack.m_85836_();
            // m_110185_ and m_110188_ are called on renderType, the base pass's type, not on
            // glowRenderType, and they wrap only the reRender call.
            renderType.m_110185_();

            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack, bufferSource, animatable, glowRenderType,
                    bufferSource.m_6299_(glowRenderType),
                    partialTick, fullbright, packedOverlay,
                    1.0f, 1.0f, 1.0f, 1.0f
            );

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
