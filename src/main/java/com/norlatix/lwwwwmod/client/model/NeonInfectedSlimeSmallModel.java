/*
 * Returns one fixed set of geometry, texture and animation locations for
 * NeonInfectedSlimeSmallEntity, with no custom bone handling.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeSmallEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonInfectedSlimeSmallModel extends GeoModel<NeonInfectedSlimeSmallEntity> {
    /**
     * Shared static locations in the "lwwwwmod" namespace; every small slime gets the same
     * geometry, texture and animation whatever entity is passed.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_slime_small.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_small.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_slime_small.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedSlimeSmallEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedSlimeSmallEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedSlimeSmallEntity animatable) {
        return ANIMATION;
    }
}
