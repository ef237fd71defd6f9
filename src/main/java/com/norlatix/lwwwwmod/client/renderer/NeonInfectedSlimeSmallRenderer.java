/*
 * Draws the small neon infected slime with GeckoLib, mirroring the medium slime renderer with the
 * small textures and model. The base pass uses RenderType.m_110452_ on the entity texture, and two
 * layers registered in the constructor redraw the default baked model: first over GLOW_TEXTURE,
 * then over TRANSLUCENT_TEXTURE, each with its own RenderType factory and white colour at full
 * alpha. applyRotations replaces the base rotation step with one turn derived from the entity's
 * rotation values.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedSlimeSmallModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeSmallEntity;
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

public class NeonInfectedSlimeSmallRenderer extends GeoEntityRenderer<NeonInfectedSlimeSmallEntity> {

    private static final ResourceLocation GLOW_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_small_2.png");
    private static final ResourceLocation TRANSLUCENT_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_small_3.png");

    public NeonInfectedSlimeSmallRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedSlimeSmallModel());
        // Registration order sets draw order: the glow layer runs before the translucent layer.
        addRenderLayer(new GlowLayer(this));
        addRenderLayer(new TranslucentLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedSlimeSmallEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Only the texture picks the result; entity state and partialTick have no effect on the
        // base render type.
        return RenderType.m_110452_(texture);
    }

    @Override
    protected void applyRotations(NeonInfectedSlimeSmallEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Without a call to super.applyRotations, this angle from Mth.m_14179_ over partialTick,
        // f_19859_ and m_146908_() is the only rotation this step applies.
        float linearRotation = Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_());
        // Rotates about Axis.f_252436_ by 180 minus the angle, so an angle of 30 turns the model
        // by 150.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - linearRotation));
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedSlimeSmallEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedSlimeSmallEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeSmallEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            // The layer ignores the bakedModel and renderType it is handed and always redraws
            // getDefaultBakedModel with its own glow type and the unchanged packedLight.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static class TranslucentLayer extends GeoRenderLayer<NeonInfectedSlimeSmallEntity> {
        public TranslucentLayer(GeoEntityRenderer<NeonInfectedSlimeSmallEntity> renderer) { super(renderer); }
        @Override
        public void render(PoseStack poseStack, NeonInfectedSlimeSmallEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            RenderType translucentRenderType = RenderType.m_110470_(TRANSLUCENT_TEXTURE);
            // Uses RenderType.m_110470_ with TRANSLUCENT_TEXTURE; colour and alpha stay 1.0, so
            // only texture and type set this pass apart.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, translucentRenderType, bufferSource.m_6299_(translucentRenderType), partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
