/*
 * Tells GeckoLib which geo, texture and animation files draw the fly fruit entity. The paths are
 * fixed, each call creates a fresh ResourceLocation, and no bone is changed in code.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.FlyFruitEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FlyFruitModel extends GeoModel<FlyFruitEntity> {
    @Override
    public ResourceLocation getModelResource(FlyFruitEntity entity) {
        return new ResourceLocation("lwwwwmod", "geo/entity/fly_fruit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FlyFruitEntity entity) {
        return new ResourceLocation("lwwwwmod", "textures/entity/fly_fruit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlyFruitEntity entity) {
        return new ResourceLocation("lwwwwmod", "animations/fly_fruit.animation.json");
    }
}
