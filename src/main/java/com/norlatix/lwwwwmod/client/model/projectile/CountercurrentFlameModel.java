/*
 * Maps CountercurrentFlameEntity to its geometry, texture and animation files in the "lwwwwmod"
 * projectile folders. The paths are fixed and the entity argument is unused, so every flame
 * renders with the same assets.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.CountercurrentFlameEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CountercurrentFlameModel extends GeoModel<CountercurrentFlameEntity> {
    @Override
    public ResourceLocation getModelResource(CountercurrentFlameEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/projectile/countercurrent_flame.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CountercurrentFlameEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/countercurrent_flame.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CountercurrentFlameEntity animatable) {
        // A new ResourceLocation is built each time this is called, rather than being held in a
        // constant.
        return new ResourceLocation("lwwwwmod", "animations/projectile/countercurrent_flame.animation.json");
    }
}
