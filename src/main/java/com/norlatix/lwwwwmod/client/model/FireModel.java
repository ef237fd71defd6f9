/*
 * Provides GeckoLib with the fire entity's geo, texture and animation files. Each getter builds a
 * new ResourceLocation on every call, and the entity argument is not consulted.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.FireEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FireModel extends GeoModel<FireEntity> {
    @Override
    public ResourceLocation getModelResource(FireEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/fire.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FireEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/fire.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FireEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/fire.animation.json");
    }
}
