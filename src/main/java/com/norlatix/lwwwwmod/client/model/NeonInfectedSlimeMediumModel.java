/*
 * Returns one fixed set of geometry, texture and animation locations for
 * NeonInfectedSlimeMediumEntity, with no custom bone handling.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeMediumEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonInfectedSlimeMediumModel extends GeoModel<NeonInfectedSlimeMediumEntity> {
    /**
     * These locations are created once and reused for every medium slime; the getters below never
     * inspect their animatable argument, so all instances look and animate from the same files.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_slime_medium.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_slime_medium.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_slime_medium.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedSlimeMediumEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedSlimeMediumEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedSlimeMediumEntity animatable) {
        return ANIMATION;
    }
}
