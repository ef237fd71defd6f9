/*
 * Gives GeckoLib the geometry and texture paths for CardSluhCatItem and supplies no animation
 * file. Its file names use "sluhcat" with no underscore.
 */
package com.norlatix.lwwwwmod.client.model.item.card;

import com.norlatix.lwwwwmod.item.card.CardSluhCatItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CardSluhCatModel  extends GeoModel<CardSluhCatItem> {
    @Override
    public ResourceLocation getModelResource(CardSluhCatItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/card_sluhcat.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CardSluhCatItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/card_sluhcat.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CardSluhCatItem animatable) {
        // Null here means this card names no animation resource.
        return null;
    }

}
