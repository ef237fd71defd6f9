/*
 * Returns fixed GeckoLib model, texture and animation locations for the neon check entity and
 * builds a new ResourceLocation on each call. No getter reads its entity argument, and the class
 * does not override setCustomAnimations.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonCheckEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonCheckModel extends GeoModel<NeonCheckEntity> {
    @Override
    public ResourceLocation getModelResource(NeonCheckEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_check.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonCheckEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_check.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonCheckEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_check.animation.json");
    }
}
