/*
 * Gives GeckoLib fixed asset locations for NightmareEdgeWoodenBladeItem, reading the geo model,
 * texture and animation from item folders of the lwwwwmod namespace. Each getter returns its
 * constant without using the animatable, so every stack shares these assets.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NightmareEdgeWoodenBladeModel extends GeoModel<NightmareEdgeWoodenBladeItem> {
    /**
     * The layout mirrors NightmareEdgeBrokenBladeModel, with nightmare_edge_wooden_blade in place
     * of the broken blade's file name in all three paths.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/item/nightmare_edge_wooden_blade.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/item/nightmare_edge_wooden_blade.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/item/nightmare_edge_wooden_blade.animation.json");

    @Override
    public ResourceLocation getModelResource(NightmareEdgeWoodenBladeItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NightmareEdgeWoodenBladeItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NightmareEdgeWoodenBladeItem animatable) {
        return ANIMATION;
    }
}
