/*
 * Resolves BloodBubbleEntity's geometry, texture and animation to fixed files in the projectile
 * subfolders of the "lwwwwmod" namespace. The entity instance passed in is not consulted, so every
 * bubble looks the same.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BloodBubbleModel extends GeoModel<BloodBubbleEntity> {
    @Override
    public ResourceLocation getModelResource(BloodBubbleEntity animatable) {
        // A fresh ResourceLocation is created on each call.
        return new ResourceLocation("lwwwwmod", "geo/projectile/blood_bubble.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BloodBubbleEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/blood_bubble.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BloodBubbleEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/blood_bubble.animation.json");
    }
}
