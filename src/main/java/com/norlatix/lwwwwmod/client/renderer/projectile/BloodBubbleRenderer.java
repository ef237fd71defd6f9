/*
 * Draws the blood bubble projectile through GeckoLib by pairing the entity with a BloodBubbleModel
 * and choosing its render type from the resolved texture alone.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.BloodBubbleModel;
import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 鲜血气泡渲染器
 * 使用GeckoLib渲染鲜血气泡模型
 */
public class BloodBubbleRenderer extends GeoEntityRenderer<BloodBubbleEntity> {

    /**
     * Gives GeckoLib a new BloodBubbleModel and sets the inherited f_114477_ to 0.25F, the same
     * value CannonBallRenderer uses.
     */
    public BloodBubbleRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BloodBubbleModel());
        this.f_114477_ = 0.25F; // 设置阴影大小
    }

    /**
     * Ignores the entity, buffer source and partial tick, so every bubble with the same texture
     * gets the same RenderType.m_110452_ type.
     */
    @Override
    public RenderType getRenderType(BloodBubbleEntity animatable, ResourceLocation texture, 
                                     net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110452_(texture);
    }
}
