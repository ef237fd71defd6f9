/*
 * Gives GeckoLib the geometry, texture and animation paths for ResinEntity. Each is built fresh on
 * every call from a fixed location in the "lwwwwmod" projectile folders.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ResinModel extends GeoModel<ResinEntity> {
    @Override
    public ResourceLocation getModelResource(ResinEntity animatable) {
        // The entity argument is not read, so every resin projectile uses this one geometry file.
        return new ResourceLocation("lwwwwmod", "geo/projectile/resin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ResinEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/resin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ResinEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/resin.animation.json");
    }

}
