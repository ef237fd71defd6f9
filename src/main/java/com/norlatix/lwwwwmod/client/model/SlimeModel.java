/*
 * Gives GeckoLib the lwwwwmod geometry, texture and animation files for SlimeEntity, with no extra
 * bone posing.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.SlimeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlimeModel extends GeoModel<SlimeEntity> {

    @Override
    public ResourceLocation getModelResource(SlimeEntity animatable) {
        // A new ResourceLocation is built on each call, and it is the same for every entity.
        return new ResourceLocation("lwwwwmod", "geo/entity/slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SlimeEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SlimeEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/slime.animation.json");
    }
}
