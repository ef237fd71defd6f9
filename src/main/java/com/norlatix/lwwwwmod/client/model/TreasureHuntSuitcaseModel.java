/*
 * Returns one fixed set of geometry, texture and animation locations for
 * TreasureHuntSuitcaseEntity, with no per-entity choice and no custom bone handling.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TreasureHuntSuitcaseModel extends GeoModel<TreasureHuntSuitcaseEntity> {
    /**
     * All three locations are created once in the "lwwwwmod" namespace and shared by every
     * suitcase, which is why the getters below return them without looking at the entity they
     * receive.
     */
    private static final ResourceLocation MODEL_RESOURCE =
            new ResourceLocation("lwwwwmod", "geo/entity/treasure_hunt_suitcase.geo.json");
    private static final ResourceLocation TEXTURE_RESOURCE =
            new ResourceLocation("lwwwwmod", "textures/entity/treasure_hunt_suitcase.png");
    private static final ResourceLocation ANIMATION_RESOURCE =
            new ResourceLocation("lwwwwmod", "animations/treasure_hunt_suitcase.animation.json");

    @Override
    public ResourceLocation getModelResource(TreasureHuntSuitcaseEntity animatable) {
        return MODEL_RESOURCE;
    }

    @Override
    public ResourceLocation getTextureResource(TreasureHuntSuitcaseEntity animatable) {
        return TEXTURE_RESOURCE;
    }

    @Override
    public ResourceLocation getAnimationResource(TreasureHuntSuitcaseEntity animatable) {
        return ANIMATION_RESOURCE;
    }
}
