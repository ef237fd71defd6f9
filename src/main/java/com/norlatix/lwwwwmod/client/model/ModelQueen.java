/*
 * Returns one fixed geometry, texture and animation location for every QueenEntity. It also
 * exposes three extra texture locations, two light textures and a stroke texture, through plain
 * getters for callers outside this class. The GeckoLib overrides never consult those extra
 * textures, and no bones are adjusted after animation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.QueenEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ModelQueen extends GeoModel<QueenEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/queen.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen.png");
    private static final ResourceLocation LIGHT_TEXTURE_1 = new ResourceLocation("lwwwwmod", "textures/entity/queen_light_1.png");
    private static final ResourceLocation LIGHT_TEXTURE_2 = new ResourceLocation("lwwwwmod", "textures/entity/queen_light_2.png");
    private static final ResourceLocation STROKE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen_stroke.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/queen.animation.json");

    @Override
    public ResourceLocation getModelResource(QueenEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(QueenEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(QueenEntity animatable) {
        return ANIMATION;
    }


    /**
     * Returns the same constant on every call, whatever the entity's state.
     */
    public ResourceLocation getLightTexture1() {
        return LIGHT_TEXTURE_1;
    }

    public ResourceLocation getLightTexture2() {
        return LIGHT_TEXTURE_2;
    }

    public ResourceLocation getStrokeTexture() {
        return STROKE_TEXTURE;
    }

}
