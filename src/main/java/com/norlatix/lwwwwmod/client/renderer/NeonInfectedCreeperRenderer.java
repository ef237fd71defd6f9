/*
 * Renders this entity through GeckoLib with a base pass using m_110452_ and a glow layer that
 * redraws the model with GLOW_TEXTURE using m_110488_ at the incoming light. It also overrides
 * applyRotations to take the body yaw from the entity's own state while a skill or attack is
 * active, and otherwise leaves it as given.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonInfectedCreeperModel;
import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonInfectedCreeperRenderer extends GeoEntityRenderer<NeonInfectedCreeperEntity> {

    /**
     * Only GlowLayer reads this field; the base texture arrives as the argument to getRenderType.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_creeper_2.png");

    public NeonInfectedCreeperRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonInfectedCreeperModel());
        this.addRenderLayer(new GlowLayer(this));
    }

    @Override
    public RenderType getRenderType(NeonInfectedCreeperEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The base pass uses whatever texture GeckoLib supplies, so it can differ from
        // GLOW_TEXTURE.
        return RenderType.m_110452_(texture);
    }
    @Override
    protected void applyRotations(NeonInfectedCreeperEntity animatable, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick) {
        // The skill yaw wins when both flags are true. For example, with a skill yaw of 90 and an
        // attack yaw of 45, the body turns to 90. When neither flag is true, the rotationYaw
        // passed in is used unchanged.
        if (animatable.isUsingSkill()) {
            rotationYaw = animatable.getSkillYaw();
        } else if (animatable.isAttacking()) {
            rotationYaw = animatable.getAttackYaw();
        }

        // Only the yaw value is replaced. super still runs with the chosen yaw, so any other
        // rotation it applies is kept.
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
    }

    private static class GlowLayer extends GeoRenderLayer<NeonInfectedCreeperEntity> {
        public GlowLayer(GeoEntityRenderer<NeonInfectedCreeperEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonInfectedCreeperEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            // Built on each call from the fixed glow texture.
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

            // Passes packedLight through, so the glow follows the entity's lighting. Colour
            // factors of 1 leave the texture's colours unchanged.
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
