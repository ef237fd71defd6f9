/*
 * Draws slime entities with GeckoLib by giving the renderer base class one SlimeModel, created per
 * renderer, from which GeckoLib takes the model, texture and animation resources it draws.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.SlimeModel;
import com.norlatix.lwwwwmod.entity.SlimeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 史莱姆渲染器
 */
public class SlimeRenderer extends GeoEntityRenderer<SlimeEntity> {

    public SlimeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SlimeModel());
    }
}
