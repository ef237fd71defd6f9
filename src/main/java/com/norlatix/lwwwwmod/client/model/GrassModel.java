/*
 * Links the grass entity to its geo, texture and animation files in the lwwwwmod namespace for
 * GeckoLib. Nothing in the pose is computed here, and a new ResourceLocation is made on each call.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.GrassEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GrassModel extends GeoModel<GrassEntity> {
    @Override
    public ResourceLocation getModelResource(GrassEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/grass.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GrassEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/grass.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GrassEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/grass.animation.json");
    }
}
