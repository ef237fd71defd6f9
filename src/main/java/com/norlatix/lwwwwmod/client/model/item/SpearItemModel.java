/*
 * Points GeckoLib at the spear item's geometry, texture and animation files in the "lwwwwmod" item
 * folders, ignoring the animatable passed in.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.SpearItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpearItemModel  extends GeoModel<SpearItem> {
    @Override
    public ResourceLocation getModelResource(SpearItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/spear_item.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpearItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/spear_item.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SpearItem animatable) {
        return new ResourceLocation("lwwwwmod", "animations/item/spear_item.animation.json");
    }
}
