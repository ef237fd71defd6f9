/*
 * Draws the fantasy altar in item form through GeckoLib using its item model, with no extra render
 * layers or overrides.
 */
package com.norlatix.lwwwwmod.client.renderer.item.block;

import com.norlatix.lwwwwmod.client.model.item.block.FantasyAltarItemModel;
import com.norlatix.lwwwwmod.item.block.FantasyAltarItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class FantasyAltarItemRenderer extends GeoItemRenderer<FantasyAltarItem> {
    public FantasyAltarItemRenderer() {
        super(new FantasyAltarItemModel());
    }
}
