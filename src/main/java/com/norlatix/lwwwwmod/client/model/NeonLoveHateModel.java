/*
 * GeckoLib model for the love-hate entity. It returns three fixed lwwwwmod asset paths regardless
 * of the entity passed in and leaves every bone at its animated rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonLoveHateEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonLoveHateModel extends GeoModel<NeonLoveHateEntity> {

    /**
     * Created once when the class loads and shared by every call, so no per-call allocation
     * happens.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_love_hate.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_love_hate.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_love_hate.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonLoveHateEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonLoveHateEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonLoveHateEntity object) {
        return ANIMATION;
    }
}
