/*
 * Renders a spore at half size with a fixed base texture and one glow layer. m_7392_ wraps the
 * whole inherited render in a 0.5 scale, so everything drawn during that call, the layer included,
 * is shrunk. SporeGlowLayer redraws the default baked model with spore_2 at light 0xF000F0, a
 * white tint and alpha 1. The glow pass sits between m_110185_ and m_110188_ calls on the incoming
 * render type.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.SporeModel;
import com.norlatix.lwwwwmod.entity.SporeEntity;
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

public class SporeRenderer extends GeoEntityRenderer<SporeEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/spore.png");

    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/spore_2.png");

    public SporeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SporeModel());
        // The layer is registered here, so every spore this renderer draws gets the glow pass.
        addRenderLayer(new SporeGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(SporeEntity entity) {
        // The texture is fixed, so no entity state changes the base look.
        return TEXTURE;
    }

    @Override
    public void m_7392_(SporeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // With a 0.5 factor, a model part one unit wide is drawn half a unit wide.
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(SporeEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Unlike the shadow renderer, the render type does not depend on entity state.
        return RenderType.m_110452_(texture);


    }

    /**
     * The cast throws ClassCastException for any animatable that is not a SporeEntity.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((SporeEntity) animatable);
    }


    /**
     * Static, so it reaches the renderer only through getRenderer.
     */
    private static class SporeGlowLayer extends GeoRenderLayer<SporeEntity> {
        public SporeGlowLayer(GeoEntityRenderer<SporeEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, SporeEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            // This value replaces packedLight in the glow pass.
            int fullbright = 0xF000F0;


            ResourceLocation glowTexture = GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);


            poseStack.m_85836_();


            // Called on the render type passed in, not on glowRenderType, and paired with the
            // m_110188_ call after the pass.
            renderType.m_110185_();


            // The model is looked up through getDefaultBakedModel rather than taken from the
            // bakedModel argument.
            this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);


            renderType.m_110188_();

            poseStack.m_85849_();
        }
    }

}
