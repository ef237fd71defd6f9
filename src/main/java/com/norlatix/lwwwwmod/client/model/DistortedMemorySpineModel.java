/*
 * Gives GeckoLib the geo, texture and animation files for the distorted memory spine. The choice
 * never depends on the entity passed in, and the pose comes only from the animation file.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.DistortedMemorySpineEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DistortedMemorySpineModel extends GeoModel<DistortedMemorySpineEntity> {
    /**
     * These constants are created at class load, so each getter call returns the same
     * ResourceLocation object instead of allocating a new one.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod",
            "geo/entity/distorted_memory_spine.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/distorted_memory_spine.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod",
            "animations/distorted_memory_spine.animation.json");

    @Override
    public ResourceLocation getModelResource(DistortedMemorySpineEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DistortedMemorySpineEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DistortedMemorySpineEntity animatable) {
        return ANIMATION;
    }
}
