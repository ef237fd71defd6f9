/*
 * Gives GeckoLib the geo model, texture and animation locations for SoulAltarBlockEntity, all in
 * lwwwwmod block folders. Each getter returns its constant whatever animatable is passed, so all
 * altars share one set of assets.
 */
package com.norlatix.lwwwwmod.client.model.block;

import com.norlatix.lwwwwmod.blockentity.SoulAltarBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SoulAltarModel extends GeoModel<SoulAltarBlockEntity> {
    /**
     * SoulAltarItemModel uses the same three strings, so the altar block and its item render from
     * the same files.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/soul_altar.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/soul_altar.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/block/soul_altar.animation.json");

    @Override
    public ResourceLocation getModelResource(SoulAltarBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SoulAltarBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SoulAltarBlockEntity animatable) {
        return ANIMATION;
    }
}
