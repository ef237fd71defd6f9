/*
 * Draws the neon infected zombie with GeckoLib: the base model under the render type from
 * RenderType.m_110452_, then a single glow layer that redraws the default baked model with
 * GLOW_TEXTURE under RenderType.m_110488_. Unlike the slime renderers in this package, it keeps
 * the base class's rotation handling and has no translucent layer.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedZombieModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonInfectedZombieRenderer extends GeoEntityRenderer<NeonInfectedZombieEntity> {

    private static final ResourceLocation GLOW_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_zombie_2.png");

    public NeonInfectedZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedZombieModel());
        // This one layer is the only extra pass registered for the zombie.
        addRenderLayer(new GlowLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedZombieEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The render type depends only on the texture; entity state and partialTick are ignored.
        return RenderType.m_110452_(texture);
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedZombieEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedZombieEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonInfectedZombieEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            // All colour multipliers are 1.0 and packedLight is passed unchanged, so texture and
            // render type alone separate this pass from the base draw.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
