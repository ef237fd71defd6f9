/*
 * Maps QueenShadowEntity to the same geometry, texture and animation locations that
 * ModelQueenPhase2 uses. It overrides only the three resource getters, so shadow entities get the
 * plain animation, with no head turn, body sway, or light and stroke textures.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.QueenShadowEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ModelQueenShadowAdapter extends GeoModel<QueenShadowEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/queen_2.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/queen.animation.json");

    @Override
    public ResourceLocation getModelResource(QueenShadowEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(QueenShadowEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(QueenShadowEntity animatable) {
        return ANIMATION;
    }
}
