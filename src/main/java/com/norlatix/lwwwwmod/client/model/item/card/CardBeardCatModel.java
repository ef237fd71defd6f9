/*
 * Names the geometry and texture files for CardBeardCatItem under the "lwwwwmod" namespace and
 * returns no animation location at all.
 */
package com.norlatix.lwwwwmod.client.model.item.card;

import com.norlatix.lwwwwmod.item.card.CardBeardCatItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CardBeardCatModel extends GeoModel<CardBeardCatItem> {
    @Override
    public ResourceLocation getModelResource(CardBeardCatItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/card_beard_cat.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CardBeardCatItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/card_beard_cat.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CardBeardCatItem animatable) {
        // Returns null instead of a path, so no animation file is tied to this card;
        // CardSluhCatModel does the same.
        return null;
    }
}
