/*
 * Gives GeckoLib asset locations for SoulAltarItem, returning fixed constants that ignore the
 * animatable. They are the same strings SoulAltarModel uses, so item and block entity render from
 * one set of files.
 */
package com.norlatix.lwwwwmod.client.model.item.block;

import com.norlatix.lwwwwmod.item.block.SoulAltarItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Reads the soul_altar block assets from the block/ folders, like FantasyAltarItemModel.
 */
public class SoulAltarItemModel extends GeoModel<SoulAltarItem> {
    /**
     * SoulAltarModel is typed to SoulAltarBlockEntity and cannot be reused for the item, hence the
     * repeated paths under GeoModel<SoulAltarItem>.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/soul_altar.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/block/soul_altar.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/block/soul_altar.animation.json");

    @Override
    public ResourceLocation getModelResource(SoulAltarItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SoulAltarItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SoulAltarItem animatable) {
        return ANIMATION;
    }
}
