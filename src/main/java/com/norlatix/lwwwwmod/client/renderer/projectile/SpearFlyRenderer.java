/*
 * Draws the flying spear projectile through GeckoLib with a SpearFlyModel, changing only the yaw
 * value passed to GeckoLib's rotation step.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.SpearFlyModel;
import com.norlatix.lwwwwmod.entity.projectile.SpearFlyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 飞行长枪渲染器
 */
public class SpearFlyRenderer extends GeoEntityRenderer<SpearFlyEntity> {

    public SpearFlyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SpearFlyModel());
        // Sets the inherited f_114477_ to 0.2F, between DarkProjectileRenderer's 0.1F and the
        // 0.25F of the bubble and cannon ball.
        this.f_114477_ = 0.2F;
    }

    /**
     * Replaces the rotationYaw GeckoLib supplies with the entity's own m_146908_ value; every
     * other argument passes through, so only the yaw source changes.
     */
    @Override
    protected void applyRotations(SpearFlyEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        super.applyRotations(entity, poseStack, ageInTicks, entity.m_146908_(), partialTick);
    }
}
