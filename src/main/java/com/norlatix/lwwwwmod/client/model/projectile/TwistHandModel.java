/*
 * Tells GeckoLib which geometry, texture and animation files draw TwistHandProjectileEntity. The
 * class name drops the "Projectile" part, but the asset files keep it: all are named
 * twist_hand_projectile in the "lwwwwmod" projectile folders.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TwistHandModel  extends GeoModel<TwistHandProjectileEntity> {
    @Override
    public ResourceLocation getModelResource(TwistHandProjectileEntity animatable) {
        // Each getter ignores the entity and builds a new ResourceLocation from a fixed path.
        return new ResourceLocation("lwwwwmod", "geo/projectile/twist_hand_projectile.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TwistHandProjectileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/twist_hand_projectile.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TwistHandProjectileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/twist_hand_projectile.animation.json");
    }

}
