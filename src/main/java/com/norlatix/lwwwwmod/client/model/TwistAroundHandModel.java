/*
 * Supplies GeckoLib with fixed lwwwwmod model, texture and animation locations for
 * TwistAroundHandEntity, and adds no bone posing of its own.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.TwistAroundHandEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TwistAroundHandModel extends GeoModel<TwistAroundHandEntity> {

    /**
     * All three locations are built once when the class loads, and the getters return them
     * whatever entity is passed in, so every instance shares the same assets.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("lwwwwmod", "geo/entity/twist_around_hand.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/twist_around_hand.png");

    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/twist_around_hand.animation.json");

    @Override
    public ResourceLocation getModelResource(TwistAroundHandEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TwistAroundHandEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TwistAroundHandEntity animatable) {
        return ANIMATION;
    }
}
