/*
 * Supplies GeckoLib with fixed model, texture and animation locations in the lwwwwmod namespace
 * for NeonSlipEntity, and adds no bone posing of its own.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonSlipEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonSlipModel extends GeoModel<NeonSlipEntity> {
    /**
     * The locations are built once and shared; the getters return the same objects whatever entity
     * is passed in.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_slip.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_slip.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_slip.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonSlipEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonSlipEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonSlipEntity animatable) {
        return ANIMATION;
    }
}
