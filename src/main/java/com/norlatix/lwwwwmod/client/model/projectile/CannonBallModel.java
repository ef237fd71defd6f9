/*
 * Tells GeckoLib which projectile geometry, texture and animation files draw CannonBallEntity.
 * Each getter ignores its entity argument and builds a new ResourceLocation from a fixed path, so
 * all cannon balls share one appearance.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CannonBallModel extends GeoModel<CannonBallEntity > {
    @Override
    public ResourceLocation getModelResource(CannonBallEntity animatable) {
        // The path is relative to the namespace's asset root, so the file sits under
        // assets/lwwwwmod/geo/projectile.
        return new ResourceLocation("lwwwwmod", "geo/projectile/cannon_ball.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CannonBallEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/cannon_ball.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CannonBallEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/cannon_ball.animation.json");
    }
}
