/*
 * Gives GeckoLib asset locations for MagicInfusionTableItem, returning one constant per getter
 * whatever animatable is passed. The three paths are the same strings that MagicInfusionTableModel
 * uses, so the item form and the placed table render from the same geo, texture and animation
 * files.
 */
package com.norlatix.lwwwwmod.client.model.item.block;

import com.norlatix.lwwwwmod.item.block.MagicInfusionTableItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Reads the magic_infusion_table block assets from the block/ folders, like FantasyAltarItemModel.
 */
public class MagicInfusionTableItemModel extends GeoModel<MagicInfusionTableItem> {
    /**
     * MagicInfusionTableModel cannot serve the item directly because its type argument is
     * MagicInfusionTableBlockEntity, so the paths are repeated here under
     * GeoModel<MagicInfusionTableItem>.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/block/magic_infusion_table.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/block/magic_infusion_table.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("lwwwwmod", "animations/block/magic_infusion_table.animation.json");

    @Override
    public ResourceLocation getModelResource(MagicInfusionTableItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MagicInfusionTableItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MagicInfusionTableItem animatable) {
        return ANIMATION;
    }
}
