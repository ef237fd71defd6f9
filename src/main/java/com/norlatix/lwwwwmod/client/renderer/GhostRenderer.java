/*
 * Renders GhostEntity with GeoEntityRenderer's default behaviour, using a new GhostModel for
 * geometry, texture and animation lookups.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.GhostModel;
import com.norlatix.lwwwwmod.entity.GhostEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 幽灵渲染器
 */
public class GhostRenderer extends GeoEntityRenderer<GhostEntity> {

    public GhostRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GhostModel());
    }
}
