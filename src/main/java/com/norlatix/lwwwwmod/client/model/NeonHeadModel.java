/*
 * Points GeckoLib at fixed model, texture and animation locations for the neon head entity, held
 * as static constants that all instances share. No getter reads its entity argument, and the class
 * does not override setCustomAnimations, so it adds no bone movement of its own.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonHeadEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonHeadModel extends GeoModel<NeonHeadEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_head.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_head.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_head.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonHeadEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonHeadEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonHeadEntity animatable) {
        return ANIMATION;
    }
}
