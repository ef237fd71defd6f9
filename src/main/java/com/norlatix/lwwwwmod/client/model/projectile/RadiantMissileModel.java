/*
 * Gives GeckoLib fixed asset locations for RadiantMissileEntity, taking the geo model, texture and
 * animation from projectile folders in the lwwwwmod namespace. No getter reads the entity, so all
 * missiles share these files.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.RadiantMissileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RadiantMissileModel extends GeoModel<RadiantMissileEntity> {
    /**
     * Only the radiant_missile file name changes between these three paths; folders and extensions
     * follow the other projectile models.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/projectile/radiant_missile.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/projectile/radiant_missile.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/projectile/radiant_missile.animation.json");

    @Override
    public ResourceLocation getModelResource(RadiantMissileEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(RadiantMissileEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(RadiantMissileEntity animatable) {
        return ANIMATION;
    }
}
