/*
 * Renders this entity through GeckoLib in three passes over the same default baked model. The base
 * pass uses m_110452_, a glow layer uses GLOW_TEXTURE with m_110488_, and a translucent layer uses
 * TRANSLUCENT_TEXTURE with m_110470_. All three use the incoming light. applyRotations is replaced
 * completely, so the only turn applied is about Axis.f_252436_, based on a yaw computed from the
 * entity itself.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedSlimeLargeModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeLargeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonInfectedSlimeLargeRenderer extends GeoEntityRenderer<NeonInfectedSlimeLargeEntity> {

    /**
     * Only GlowLayer reads this field.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_large_2.png");
    /**
     * Only TranslucentLayer reads this field; it is drawn over the same baked model as the other
     * passes.
     */
    private static final ResourceLocation TRANSLUCENT_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_large_3.png");

    public NeonInfectedSlimeLargeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedSlimeLargeModel());
        this.addRenderLayer(new GlowLayer(this));
        // Added after GlowLayer, so it comes second in this renderer's layer list.
        this.addRenderLayer(new TranslucentLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedSlimeLargeEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The base pass uses the texture GeckoLib supplies, which is kept apart from the two layer
        // textures.
        return RenderType.m_110452_(texture);
    }

    /**
     * super is not called, so none of the parent's rotations are applied; only the single turn
     * below is.
     */
    @Override
    protected void applyRotations(NeonInfectedSlimeLargeEntity animatable, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick) {
        // The yaw comes from m_14179_ with partialTick, f_19859_ and m_146908_(). The rotationYaw
        // argument is ignored.
        float yaw = Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_());
        // The angle passed is 180 minus the computed yaw. For example, a yaw of 30 gives 150, and
        // a yaw of 180 gives 0.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedSlimeLargeEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedSlimeLargeEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeLargeEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            // Built on each call from the fixed glow texture.
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

            // Passes packedLight through with colour factors of 1, so the glow texture is lit like
            // the body and its colours are unchanged.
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
                    1.0f, 1.0f, 1.0f, 1.0f
            );
        }
    }

    private static class TranslucentLayer extends GeoRenderLayer<NeonInfectedSlimeLargeEntity> {
        public TranslucentLayer(GeoEntityRenderer<NeonInfectedSlimeLargeEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeLargeEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            // m_110470_ is used here instead of m_110488_, so this pass draws TRANSLUCENT_TEXTURE
            // under a different render type from the glow pass.
            RenderType translucentRenderType = RenderType.m_110470_(TRANSLUCENT_TEXTURE);

            // Redraws the default baked model into the translucent buffer using the incoming
            // packedLight and packedOverlay. Colour factors of 1 leave the texture's own colours
            // and alpha unchanged.
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    translucentRenderType,
                    bufferSource.m_6299_(translucentRenderType),
                    partialTick,
                    packedLight,
                    packedOverlay,
                    1.0f, 1.0f, 1.0f, 1.0f
            );
        }
    }
}
