/*
 * Maps DistortedMemoryItem to its GeckoLib geometry, texture and animation files under the
 * "lwwwwmod" namespace. Every path is fixed, so the item's state never changes which assets are
 * used.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.DistortedMemoryItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DistortedMemoryModel extends GeoModel<DistortedMemoryItem> {
    @Override
    public ResourceLocation getModelResource(DistortedMemoryItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/distorted_memory.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DistortedMemoryItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/distorted_memory.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DistortedMemoryItem animatable) {
        return new ResourceLocation("lwwwwmod", "animations/item/distorted_memory.animation.json");
    }
}
