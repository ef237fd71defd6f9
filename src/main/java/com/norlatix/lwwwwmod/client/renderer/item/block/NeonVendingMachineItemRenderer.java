/*
 * Supplies the GeckoLib item renderer for NeonVendingMachineItem, using
 * NeonVendingMachineItemModel with no layers or overrides.
 */
package com.norlatix.lwwwwmod.client.renderer.item.block;

import com.norlatix.lwwwwmod.client.model.item.block.NeonVendingMachineItemModel;
import com.norlatix.lwwwwmod.item.block.NeonVendingMachineItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class NeonVendingMachineItemRenderer extends GeoItemRenderer<NeonVendingMachineItem> {
    public NeonVendingMachineItemRenderer() {
        super(new NeonVendingMachineItemModel());
    }
}
