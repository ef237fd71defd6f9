/*
 * Supplies the GeckoLib item renderer for SoulAltarItem, built on SoulAltarItemModel with no
 * layers or overrides.
 */
package com.norlatix.lwwwwmod.client.renderer.item.block;

import com.norlatix.lwwwwmod.client.model.item.block.SoulAltarItemModel;
import com.norlatix.lwwwwmod.item.block.SoulAltarItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SoulAltarItemRenderer extends GeoItemRenderer<SoulAltarItem> {

    public SoulAltarItemRenderer() {
        super(new SoulAltarItemModel());
    }
}
