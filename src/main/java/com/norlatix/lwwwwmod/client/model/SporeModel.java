/*
 * Supplies GeckoLib with fixed lwwwwmod model, texture and animation locations for SporeEntity,
 * and does no bone posing of its own.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.SporeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SporeModel extends GeoModel<SporeEntity> {

    /**
     * The three locations are created once when the class loads; each getter returns the same
     * object regardless of which entity it is given.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("lwwwwmod", "geo/entity/spore.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/spore.png");

    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/spore.animation.json");

    @Override
    public ResourceLocation getModelResource(SporeEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SporeEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SporeEntity animatable) {
        return ANIMATION;
    }
}
