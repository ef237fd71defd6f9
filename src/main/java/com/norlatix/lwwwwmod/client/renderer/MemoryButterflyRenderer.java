/*
 * Draws the butterfly entity through GeckoLib at 0.3 scale with face culling turned off around the
 * main pass. A glow layer redraws the same baked model with a second render type at fixed
 * fullbright light, but only when the value from mc.f_91074_.m_20280_ is at most 256. When
 * f_91074_ is null, the glow is drawn anyway. Visibility checks first use the entity's own m_6000_
 * test, then a frustum test on a box widened by CULLING_MARGIN.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.MemoryButterflyModel;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MemoryButterflyRenderer extends GeoEntityRenderer<MemoryButterflyEntity> {
    /**
     * Passed to m_82400_ on the box from m_6921_ before m_5523_ runs the frustum test.
     */
    private static final double CULLING_MARGIN = 1.5D;
    /**
     * Compared against mc.f_91074_.m_20280_(animatable) in GlowLayer; 256.0 is 16 squared.
     */
    private static final double GLOW_MAX_DISTANCE_SQ = 256.0D;

    public MemoryButterflyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MemoryButterflyModel());
        // GlowLayer gets its texture by casting this renderer's geo model, so it relies on the
        // MemoryButterflyModel passed to super just above.
        this.addRenderLayer(new GlowLayer(this));
    }

    @Override
    public RenderType getRenderType(MemoryButterflyEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public boolean m_5523_(MemoryButterflyEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // Returns false before any frustum test when m_6000_ rejects the camera position. An
        // entity with f_19811_ set skips the frustum test and is always drawn.
        if (!entity.m_6000_(camX, camY, camZ)) return false;
        if (entity.f_19811_) return true;

        return camera.m_113029_(entity.m_6921_().m_82400_(CULLING_MARGIN));
    }

    @Override
    public void m_7392_(MemoryButterflyEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Culling is off only for the super call, and enableCull right after it stops the change
        // from reaching the caller's later draws.
        RenderSystem.disableCull();

        // The scale is applied inside the m_85836_/m_85849_ pair, so the 0.3 factor reaches the
        // super call but not whatever the caller draws afterward.
        poseStack.m_85841_(0.3F, 0.3F, 0.3F);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        RenderSystem.enableCull();

        poseStack.m_85849_();
    }

    @Override
    protected float getDeathMaxRotation(MemoryButterflyEntity entity) {
        // Returning zero means the death rotation GeckoLib applies from this value has no angle.
        return 0.0F;
    }

    private static class GlowLayer extends GeoRenderLayer<MemoryButterflyEntity> {
        public GlowLayer(GeoEntityRenderer<MemoryButterflyEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MemoryButterflyEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            Minecraft mc = Minecraft.m_91087_();
            // If f_91074_ is null this check is skipped and the glow is drawn. Otherwise a value
            // above 256 ends the layer before anything is drawn.
            if (mc.f_91074_ != null && mc.f_91074_.m_20280_(animatable) > GLOW_MAX_DISTANCE_SQ) {
                return;
            }

            RenderSystem.disableCull();

            int fullbright = 0x00F000F0;

            // The cast holds because the constructor always passes a MemoryButterflyModel. Any
            // other model would make this line throw ClassCastException.
            ResourceLocation texture = ((MemoryButterflyModel) this.getRenderer().getGeoModel()).getTextureResource(animatable);

            RenderType glowRenderType = RenderType.m_234338_(texture);

            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);

            // Redraws the default baked model into the glow buffer using fullbright in place of
            // packedLight. The colour factors are all 1, so the texture's colours pass through
            // unchanged and the pass does not follow the light at the entity's position.
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowRenderType,
                    glowBuffer,
                    partialTick,
                    fullbright,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }
}
