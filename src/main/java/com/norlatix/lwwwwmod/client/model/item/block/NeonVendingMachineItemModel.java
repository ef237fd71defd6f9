/*
 * Gives GeckoLib asset locations for NeonVendingMachineItem, one constant per getter with the
 * animatable unused. The paths match NeonVendingMachineModel exactly, so the item and the block
 * entity share their geo, texture and animation files.
 */
package com.norlatix.lwwwwmod.client.model.item.block;

import com.norlatix.lwwwwmod.item.block.NeonVendingMachineItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Reads the neon_vending_machine block assets from the block/ folders, like FantasyAltarItemModel.
 */
public class NeonVendingMachineItemModel extends GeoModel<NeonVendingMachineItem> {
    /**
     * A separate GeoModel is needed because NeonVendingMachineModel is typed to
     * NeonVendingMachineBlockEntity; the strings must be edited in both classes to move the
     * assets.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/neon_vending_machine.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/block/neon_vending_machine.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/block/neon_vending_machine.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonVendingMachineItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonVendingMachineItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonVendingMachineItem animatable) {
        return ANIMATION;
    }
}
