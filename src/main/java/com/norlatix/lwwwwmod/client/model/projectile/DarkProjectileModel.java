/*
 * Supplies GeckoLib with DarkProjectileEntity's geometry, texture and animation by returning three
 * locations. They are built once, as static constants, when the class loads.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.DarkProjectileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DarkProjectileModel extends GeoModel<DarkProjectileEntity> {
    /**
     * Because these instances are shared, every getter call returns the same object. Changing a
     * path here changes it for all dark projectiles at once.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/projectile/dark_projectile.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/projectile/dark_projectile.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/projectile/dark_projectile.animation.json");

    @Override
    public ResourceLocation getModelResource(DarkProjectileEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DarkProjectileEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DarkProjectileEntity animatable) {
        return ANIMATION;
    }
}
