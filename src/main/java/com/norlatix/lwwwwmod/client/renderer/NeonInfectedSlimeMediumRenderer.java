/*
 * Draws the medium neon infected slime with GeckoLib in three passes: the base model under the
 * render type from RenderType.m_110452_, then a glow pass over GLOW_TEXTURE and a translucent pass
 * over TRANSLUCENT_TEXTURE, both added as render layers in the constructor. Each layer redraws the
 * same default baked model through the renderer's reRender with colour and alpha at 1.0, so the
 * passes differ only in texture and RenderType factory. applyRotations swaps the base rotation
 * step for a single turn built from two of the entity's rotation values.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedSlimeMediumModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeMediumEntity;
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

public class NeonInfectedSlimeMediumRenderer extends GeoEntityRenderer<NeonInfectedSlimeMediumEntity> {

    private static final ResourceLocation GLOW_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_medium_2.png");
    private static final ResourceLocation TRANSLUCENT_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_medium_3.png");

    public NeonInfectedSlimeMediumRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedSlimeMediumModel());
        // The glow layer is registered before the translucent layer; both read only the static
        // textures above and keep no per-entity state.
        addRenderLayer(new GlowLayer(this));
        addRenderLayer(new TranslucentLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedSlimeMediumEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The base pass always uses this one factory, whatever the entity's state; the layers
        // build their own render types and ignore the renderType argument they receive.
        return RenderType.m_110452_(texture);
    }

    @Override
    protected void applyRotations(NeonInfectedSlimeMediumEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // super.applyRotations is not called, so this one turn is all this step applies;
        // Mth.m_14179_ combines partialTick, f_19859_ and m_146908_() into the angle.
        float linearRotation = Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_());
        // The turn about Axis.f_252436_ is 180 minus that angle: an angle of 90 gives 90, and an
        // angle of 0 gives 180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - linearRotation));
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedSlimeMediumEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedSlimeMediumEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeMediumEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            // packedLight is passed through unchanged, so this pass gets the same light as the
            // base model.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static class TranslucentLayer extends GeoRenderLayer<NeonInfectedSlimeMediumEntity> {
        public TranslucentLayer(GeoEntityRenderer<NeonInfectedSlimeMediumEntity> renderer) { super(renderer); }
        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeMediumEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Same redraw as the glow layer, but with TRANSLUCENT_TEXTURE under
            // RenderType.m_110470_ and alpha left at 1.0.
            RenderType translucentRenderType = RenderType.m_110470_(TRANSLUCENT_TEXTURE);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, translucentRenderType, bufferSource.m_6299_(translucentRenderType), partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
