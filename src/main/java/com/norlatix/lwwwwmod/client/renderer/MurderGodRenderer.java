/*
 * Renders this entity through GeckoLib at 1.5 scale with one fixed texture, and registers it with
 * LaserChargeRenderer each time it is drawn. A glow layer redraws the model with the same texture
 * at fullbright light. Both the culling and the glow use wide limits: the box gets a
 * CULLING_MARGIN of 8, and the glow stops beyond 16384, which is 128 squared.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.MurderGodModel;
import com.norlatix.lwwwwmod.client.renderer.laser.LaserChargeRenderer;
import com.norlatix.lwwwwmod.entity.MurderGodEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MurderGodRenderer extends GeoEntityRenderer<MurderGodEntity> {

    /**
     * Shared by m_5478_ and GlowLayer, so the body and the glow always use the same image.
     */
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/murder_god.png");
    private static final double CULLING_MARGIN = 8.0D;
    private static final double GLOW_MAX_DISTANCE_SQ = 16384.0D;

    public MurderGodRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MurderGodModel());
        this.addRenderLayer(new GlowLayer(this));
        // Set once for this renderer instance, so these values apply to every MurderGodEntity it
        // draws.
        this.f_114477_ = 0.0F;
        this.f_114478_ = 0.0F;
    }


    @Override
    public void m_7392_(MurderGodEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Runs on each render call, before the pose stack is pushed or scaled.
        LaserChargeRenderer.track(entity);
        poseStack.m_85836_();
        // Applied between m_85836_ and m_85849_, so the 1.5 factor reaches the super call but not
        // what the caller draws afterward.
        poseStack.m_85841_(1.5F, 1.5F, 1.5F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }


    @Override
    public boolean m_5523_(MurderGodEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Follows the same order as the butterfly renderer. m_6000_ can reject the entity early
        // and f_19811_ forces it to be drawn. Otherwise the box from m_6921_, passed through
        // m_82400_ with 8, is tested against the frustum.
        if (!livingEntity.m_6000_(camX, camY, camZ)) return false;
        if (livingEntity.f_19811_) return true;
        return camera.m_113029_(livingEntity.m_6921_().m_82400_(CULLING_MARGIN));
    }


    @Override
    public ResourceLocation m_5478_(MurderGodEntity entity) {
        return BASE_TEXTURE;
    }

    /**
     * This method is not marked as an override. It casts the argument to MurderGodEntity and
     * delegates to m_5478_, so any GeoAnimatable of another type throws ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return this.m_5478_((MurderGodEntity) animatable);
    }

    private static class GlowLayer extends GeoRenderLayer<MurderGodEntity> {
        public GlowLayer(GeoEntityRenderer<MurderGodEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MurderGodEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

            Minecraft mc = Minecraft.m_91087_();
            // A null f_91074_ still lets the glow draw. Otherwise a value above 16384 skips the
            // layer.
            if (mc.f_91074_ != null && mc.f_91074_.m_20280_(animatable) > GLOW_MAX_DISTANCE_SQ) {
                return;
            }

            int fullbright = 0x00F000F0;
            // The texture comes straight from BASE_TEXTURE rather than from the geo model.
            RenderType glowRenderType = RenderType.m_234338_(BASE_TEXTURE);

            // Passes fullbright instead of packedLight, with all colour factors at 1, so the glow
            // copy does not vary with the light at the entity.
            this.getRenderer().reRender(
                    this.getDefaultBakedModel(animatable),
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
        }
    }
}
