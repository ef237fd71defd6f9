/*
 * Draws NightmareEdgeFlyingFragmentEntity through GeckoLib's GeoEntityRenderer with a
 * NightmareEdgeFlyingFragmentModel. The m_7392_ override wraps the inherited drawing in an
 * m_85836_ and m_85849_ pair and passes 1.2F for all three axes first. getRenderType builds its
 * RenderType from the model's texture with m_110458_.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.NightmareEdgeFlyingFragmentModel;
import com.norlatix.lwwwwmod.entity.projectile.NightmareEdgeFlyingFragmentEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class NightmareEdgeFlyingFragmentRenderer extends GeoEntityRenderer<NightmareEdgeFlyingFragmentEntity> {

    public NightmareEdgeFlyingFragmentRenderer(EntityRendererProvider.Context context) {
        super(context, new NightmareEdgeFlyingFragmentModel());
    }

    @Override
    public void m_7392_(NightmareEdgeFlyingFragmentEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Set before super.m_7392_ so the model is drawn under it; the closing m_85849_ matches
        // the opening m_85836_, so the change stays inside this call.
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(NightmareEdgeFlyingFragmentEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }
}
