/*
 * Renders the sluh cat card item by handing its GeckoLib model to the base item renderer, with no
 * extra layers.
 */
package com.norlatix.lwwwwmod.client.renderer.item.card;

import com.norlatix.lwwwwmod.client.model.item.card.CardSluhCatModel;
import com.norlatix.lwwwwmod.item.card.CardSluhCatItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CardSluhCatRenderer extends GeoItemRenderer<CardSluhCatItem> {
    public CardSluhCatRenderer() {
        super(new CardSluhCatModel());
    }
}
