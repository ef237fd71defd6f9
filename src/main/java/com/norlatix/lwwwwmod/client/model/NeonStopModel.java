/*
 * Gives GeckoLib the lwwwwmod model, texture and animation files for NeonStopEntity, with no
 * custom bone posing.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonStopEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonStopModel extends GeoModel<NeonStopEntity> {
    @Override
    public ResourceLocation getModelResource(NeonStopEntity animatable) {
        // Each getter builds a new ResourceLocation per call; the result does not depend on the
        // entity passed in.
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_stop.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonStopEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_stop.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonStopEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_stop.animation.json");
    }
}
