/*
 * Returns one fixed set of geometry, texture and animation locations for
 * NeonInfectedSlimeLargeEntity, with no custom bone handling.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeLargeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonInfectedSlimeLargeModel extends GeoModel<NeonInfectedSlimeLargeEntity> {
    /**
     * Built once in the "lwwwwmod" namespace and shared by every large slime, so each getter
     * ignores the entity it receives and always returns the same location.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_slime_large.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_large.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_slime_large.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedSlimeLargeEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedSlimeLargeEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedSlimeLargeEntity animatable) {
        return ANIMATION;
    }
}
