/*
 * Draws VirusParticleEntity through GeckoLib's GeoEntityRenderer with a VirusParticleModel, using
 * RenderType.m_234338_ on the model's texture, the same factory LightEnergyRayRenderer uses for
 * its square.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.VirusParticleModel;
import com.norlatix.lwwwwmod.entity.projectile.VirusParticleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 病毒微粒渲染器
 */
public class VirusParticleRenderer extends GeoEntityRenderer<VirusParticleEntity> {

    public VirusParticleRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new VirusParticleModel());
        // 0.1f here, whereas LightEnergyRayRenderer and RadiantMissileRenderer set this field to
        // 0.0f.
        this.f_114477_ = 0.1f;
    }

    @Override
    public RenderType getRenderType(VirusParticleEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_234338_(texture);
    }
}
