/*
 * Points GeckoLib at the memory card's geometry, texture and animation files. The same three
 * locations are returned for every MemoryCardEntity: the texture comes from a shared constant, and
 * the other two are built as a new ResourceLocation on each call.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.MemoryCardEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MemoryCardModel extends GeoModel<MemoryCardEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/memory_card.png");

    @Override
    public ResourceLocation getModelResource(MemoryCardEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/memory_card.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MemoryCardEntity animatable) {
        return DEFAULT_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MemoryCardEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/memory_card.animation.json");
    }
}
