/*
 * Resolves PoisonousMissileEntity to fixed geometry, texture and animation files in the "lwwwwmod"
 * projectile folders. It ignores the entity instance, so all such missiles share the same assets.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.PoisonousMissileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PoisonousMissileModel extends GeoModel<PoisonousMissileEntity> {

    @Override
    public ResourceLocation getModelResource(PoisonousMissileEntity animatable) {
        // All three getters use the poisonous_missile file stem, so renaming one asset means
        // updating its matching path here.
        return new ResourceLocation("lwwwwmod", "geo/projectile/poisonous_missile.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PoisonousMissileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/poisonous_missile.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PoisonousMissileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/projectile/poisonous_missile.animation.json");
    }
}
