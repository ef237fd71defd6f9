/*
 * Renders the beard cat card item by handing its GeckoLib model to the base item renderer, with no
 * extra layers.
 */
package com.norlatix.lwwwwmod.client.renderer.item.card;

import com.norlatix.lwwwwmod.client.model.item.card.CardBeardCatModel;
import com.norlatix.lwwwwmod.item.card.CardBeardCatItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CardBeardCatRenderer extends GeoItemRenderer<CardBeardCatItem> {
    public CardBeardCatRenderer() {
        super(new CardBeardCatModel());
    }
}
