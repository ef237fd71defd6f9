/*
 * Tells GeckoLib where ElementalMissileEntity's geometry, texture and animation files live. It
 * uses fixed paths in the "lwwwwmod" projectile folders that do not depend on the entity passed
 * in.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.ElementalMissileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ElementalMissileModel extends GeoModel<ElementalMissileEntity > {
    @Override
    public ResourceLocation getModelResource(ElementalMissileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/projectile/elemental_missile.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ElementalMissileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/projectile/elemental_missile.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ElementalMissileEntity animatable) {
        // Each call allocates a new ResourceLocation for the same animation path.
        return new ResourceLocation("lwwwwmod", "animations/projectile/elemental_missile.animation.json");
    }
}
