/*
 * Returns the drone's geometry, texture and animation locations, building a new ResourceLocation
 * on each call. The same three paths apply to every MurderUavEntity, and no bones are changed
 * after animation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.MurderUavEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MurderUavModel extends GeoModel<MurderUavEntity> {
    @Override
    public ResourceLocation getModelResource(MurderUavEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/murder_uav.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MurderUavEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/murder_uav.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MurderUavEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/murder_uav.animation.json");
    }
}
