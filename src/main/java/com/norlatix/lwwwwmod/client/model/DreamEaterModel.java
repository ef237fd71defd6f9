/*
 * Resolves the dream eater's model, texture and animation assets for GeckoLib. It uses the same
 * three fixed locations for every entity and leaves all bones to the animation file.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.DreamEaterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DreamEaterModel extends GeoModel<DreamEaterEntity> {
    /**
     * Held as static finals, so repeated lookups reuse one instance per asset.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod",
            "geo/entity/dream_eater.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/dream_eater.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod",
            "animations/dream_eater.animation.json");

    @Override
    public ResourceLocation getModelResource(DreamEaterEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DreamEaterEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DreamEaterEntity object) {
        return ANIMATION;
    }
}
