/*
 * Draws the spear item with the GeckoLib model it passes to the base renderer and adds no extra
 * layers.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.SpearItemModel;
import com.norlatix.lwwwwmod.item.SpearItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SpearItemRenderer extends GeoItemRenderer<SpearItem> {
    public SpearItemRenderer() {
        super(new SpearItemModel());
    }
}
