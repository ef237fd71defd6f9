/*
 * Gives GeckoLib fixed asset locations for MagicInfusionTableBlockEntity: a geo model, a texture
 * and an animation file, all in the lwwwwmod namespace under block folders. Each getter ignores
 * its animatable argument and returns the same constant, so every table shares one set of assets.
 */
package com.norlatix.lwwwwmod.client.model.block;

import com.norlatix.lwwwwmod.blockentity.MagicInfusionTableBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MagicInfusionTableModel extends GeoModel<MagicInfusionTableBlockEntity> {
    /**
     * MagicInfusionTableItemModel holds these same three paths, so the block and the item read the
     * same files until one side is changed.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/magic_infusion_table.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/magic_infusion_table.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/block/magic_infusion_table.animation.json");

    @Override
    public ResourceLocation getModelResource(MagicInfusionTableBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MagicInfusionTableBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MagicInfusionTableBlockEntity animatable) {
        return ANIMATION;
    }
}
