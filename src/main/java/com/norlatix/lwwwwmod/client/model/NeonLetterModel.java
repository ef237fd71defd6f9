/*
 * GeckoLib model for the letter entity that maps it to fixed geometry, texture and animation paths
 * in lwwwwmod, with no custom bone work.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonLetterEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonLetterModel extends GeoModel<NeonLetterEntity> {

    @Override
    public ResourceLocation getModelResource(NeonLetterEntity animatable) {
        // Each call builds a new ResourceLocation, and the path never depends on the entity.
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_letter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonLetterEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_letter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonLetterEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_letter.animation.json");
    }
}
