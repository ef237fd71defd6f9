/*
 * Renders this entity through GeckoLib in two passes. The base pass draws the model with the
 * incoming texture using m_110452_. A glow layer then redraws the same baked model with a separate
 * glow texture using m_110488_. Unlike the MurderGod and butterfly glow layers, this pass has no
 * distance cutoff and keeps the incoming packedLight.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedBabyZombieModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedBabyZombieEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonInfectedBabyZombieRenderer extends GeoEntityRenderer<NeonInfectedBabyZombieEntity> {

    /**
     * Only GlowLayer reads this field. The base pass gets its texture as the argument to
     * getRenderType.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_baby_zombie_2.png");

    public NeonInfectedBabyZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedBabyZombieModel());
        this.addRenderLayer(new GlowLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedBabyZombieEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Builds the render type from whatever texture GeckoLib passes in, so the base image and
        // GLOW_TEXTURE can differ.
        return RenderType.m_110452_(texture);
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedBabyZombieEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedBabyZombieEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonInfectedBabyZombieEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            // Built on each call from the constant texture. Because the layer is added in the
            // constructor, it runs for every entity this renderer draws.
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

            // Passes packedLight through unchanged, so the glow texture is lit like the body.
            // Colour factors of 1 leave the texture's colours as they are.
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
}
