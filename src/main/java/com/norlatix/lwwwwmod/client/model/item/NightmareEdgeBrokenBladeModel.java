/*
 * Gives GeckoLib fixed asset locations for NightmareEdgeBrokenBladeItem, with the geo model,
 * texture and animation all taken from item folders of the lwwwwmod namespace. The animatable
 * argument is ignored by every getter, so no asset is chosen per stack.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.NightmareEdgeBrokenBladeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NightmareEdgeBrokenBladeModel extends GeoModel<NightmareEdgeBrokenBladeItem> {
    /**
     * All three files share the name nightmare_edge_broken_blade and differ only in folder and
     * extension, which lets the wooden blade model differ from this one by that name alone.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/item/nightmare_edge_broken_blade.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/item/nightmare_edge_broken_blade.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/item/nightmare_edge_broken_blade.animation.json");

    @Override
    public ResourceLocation getModelResource(NightmareEdgeBrokenBladeItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NightmareEdgeBrokenBladeItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NightmareEdgeBrokenBladeItem animatable) {
        return ANIMATION;
    }
}
