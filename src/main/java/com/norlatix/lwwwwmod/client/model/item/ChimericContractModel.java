/*
 * Tells GeckoLib where to find the geometry, texture and animation files for ChimericContractItem,
 * all under the "lwwwwmod" namespace in the item subfolders.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.ChimericContractItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ChimericContractModel extends GeoModel<ChimericContractItem> {
    @Override
    public ResourceLocation getModelResource(ChimericContractItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/chimeric_contract.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ChimericContractItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/chimeric_contract.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ChimericContractItem animatable) {
        return new ResourceLocation("lwwwwmod", "animations/item/chimeric_contract.animation.json");
    }
}
