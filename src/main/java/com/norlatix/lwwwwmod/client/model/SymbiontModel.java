/*
 * Maps SymbiontEntity to its lwwwwmod geometry, texture and animation files for GeckoLib, without
 * any custom bone adjustments.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.SymbiontEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SymbiontModel extends GeoModel<SymbiontEntity> {
    /**
     * The locations are built once and shared, so every entity gets the same asset objects from
     * the getters.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/symbiont.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/symbiont.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/symbiont.animation.json");

    @Override
    public ResourceLocation getModelResource(SymbiontEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SymbiontEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SymbiontEntity animatable) {
        return ANIMATION;
    }
}
