/*
 * Draws the cannon ball projectile through GeckoLib with a CannonBallModel, keeping every default
 * rotation, render type and layer.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.CannonBallModel;
import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 炮弹渲染器
 * 渲染炮弹实体
 */
public class CannonBallRenderer extends GeoEntityRenderer<CannonBallEntity> {

    /**
     * Builds the renderer around a new CannonBallModel and sets the inherited f_114477_ to 0.25F.
     */
    public CannonBallRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CannonBallModel());
        this.f_114477_ = 0.25F; // 阴影大小
    }
}
