/*
 * Maps the distorted memory fragment entity to its geo, texture and animation assets for GeckoLib.
 * Every entity of this type shares the same three files, and no bones are adjusted in code.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DistortedMemoryFragmentModel extends GeoModel<DistortedMemoryFragmentEntity> {
    /**
     * The three locations are built once when the class loads. The getters return those same
     * instances and ignore the animatable argument.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod",
            "geo/entity/distorted_memory_fragment.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/distorted_memory_fragment.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod",
            "animations/distorted_memory_fragment.animation.json");

    @Override
    public ResourceLocation getModelResource(DistortedMemoryFragmentEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DistortedMemoryFragmentEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DistortedMemoryFragmentEntity animatable) {
        return ANIMATION;
    }
}
