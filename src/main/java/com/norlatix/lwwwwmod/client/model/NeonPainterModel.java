/*
 * GeckoLib model for the painter entity that maps it to fixed lwwwwmod geometry, texture and
 * animation paths, with no custom bone work.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonPainterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonPainterModel extends GeoModel<NeonPainterEntity> {

    @Override
    public ResourceLocation getModelResource(NeonPainterEntity entity) {
        // Each call builds a new ResourceLocation, and the path never depends on the entity.
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_painter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonPainterEntity entity) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_painter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonPainterEntity entity) {
        return new ResourceLocation("lwwwwmod", "animations/neon_painter.animation.json");
    }

}
