/*
 * Tells GeckoLib which geometry, texture and animation files the fantasy altar block entity uses.
 * Each getter ignores its argument and returns the same constant, so every altar shares one set of
 * assets.
 */
package com.norlatix.lwwwwmod.client.model.block;

import com.norlatix.lwwwwmod.blockentity.FantasyAltarBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FantasyAltarModel extends GeoModel<FantasyAltarBlockEntity> {
    /**
     * These locations are built once when the class loads and reused on every call.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/fantasy_altar.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/fantasy_altar.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/block/fantasy_altar.animation.json");

    @Override
    public ResourceLocation getModelResource(FantasyAltarBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FantasyAltarBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(FantasyAltarBlockEntity animatable) {
        return ANIMATION;
    }
}
