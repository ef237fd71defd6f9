/*
 * Maps SpearFlyEntity to its spear_fly geometry, texture and animation files under the "lwwwwmod"
 * projectile folders. These are separate from the spear_item assets that SpearItemModel supplies
 * for SpearItem.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.SpearFlyEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpearFlyModel extends GeoModel<SpearFlyEntity> {
    @Override
    public ResourceLocation getModelResource(SpearFlyEntity animatable) {
        // A new ResourceLocation is built on each call, and the entity argument is ignored.
        return new ResourceLocation("lwwwwmod", "geo/projectile/spear_fly.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpearFlyEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/spear_fly.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SpearFlyEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/spear_fly.animation.json");
    }

}
