/*
 * Supplies GeckoLib with the cannon's geo, texture and animation locations in the lwwwwmod
 * namespace. No bone is adjusted in code, so the cannon is posed only by its animation file.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.CannonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CannonModel extends GeoModel<CannonEntity> {

    @Override
    public ResourceLocation getModelResource(CannonEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/cannon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CannonEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/cannon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CannonEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/cannon.animation.json");
    }
}
