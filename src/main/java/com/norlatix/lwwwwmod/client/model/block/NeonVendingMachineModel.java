/*
 * Gives GeckoLib fixed asset locations for NeonVendingMachineBlockEntity: one geo model, one
 * texture and one animation, all under block folders of the lwwwwmod namespace. The getters never
 * look at the animatable they receive, so each placed machine uses the same three files.
 */
package com.norlatix.lwwwwmod.client.model.block;

import com.norlatix.lwwwwmod.blockentity.NeonVendingMachineBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonVendingMachineModel extends GeoModel<NeonVendingMachineBlockEntity> {
    /**
     * NeonVendingMachineItemModel repeats these exact paths, so the item and the block entity draw
     * from identical assets as long as both stay in step.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/neon_vending_machine.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/neon_vending_machine.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/block/neon_vending_machine.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonVendingMachineBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonVendingMachineBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonVendingMachineBlockEntity animatable) {
        return ANIMATION;
    }
}
