/*
 * Supplies GeckoLib with the fantasy altar's geometry, texture and animation for FantasyAltarItem.
 * It reads them from the block subfolders rather than the item ones.
 */
package com.norlatix.lwwwwmod.client.model.item.block;

import com.norlatix.lwwwwmod.item.block.FantasyAltarItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FantasyAltarItemModel extends GeoModel<FantasyAltarItem> {
    /**
     * All three locations are built once, when the class loads, and the same instances are
     * returned on every call. Most of the item models here instead allocate a new location per
     * call.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/fantasy_altar.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/block/fantasy_altar.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/block/fantasy_altar.animation.json");

    @Override
    public ResourceLocation getModelResource(FantasyAltarItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FantasyAltarItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(FantasyAltarItem animatable) {
        return ANIMATION;
    }
}
