/*
 * GeckoLib model for the lantern entity. Each getter ignores the entity and returns one of three
 * fixed lwwwwmod paths, and no bone is changed after animation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonLanternEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonLanternModel extends GeoModel<NeonLanternEntity> {

    /**
     * Built once when the class loads, so every lantern shares the same three ResourceLocation
     * objects.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_lantern.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_lantern.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_lantern.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonLanternEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonLanternEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonLanternEntity object) {
        return ANIMATION;
    }
}
