/*
 * Gives DistortedMemorySpecialItem exactly the same geometry, texture and animation paths as
 * DistortedMemoryModel, so the two items render alike and differ only in their item class. A new
 * ResourceLocation is built on each call.
 */
package com.norlatix.lwwwwmod.client.model.item;

import com.norlatix.lwwwwmod.item.DistortedMemorySpecialItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DistortedMemorySpecialModel extends GeoModel<DistortedMemorySpecialItem> {
    @Override
    public ResourceLocation getModelResource(DistortedMemorySpecialItem animatable) {
        return new ResourceLocation("lwwwwmod", "geo/item/distorted_memory.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DistortedMemorySpecialItem animatable) {
        return new ResourceLocation("lwwwwmod", "textures/item/distorted_memory.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DistortedMemorySpecialItem animatable) {
        return new ResourceLocation("lwwwwmod", "animations/item/distorted_memory.animation.json");
    }
}
