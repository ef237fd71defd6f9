/*
 * Gives GeckoLib the lwwwwmod model, texture and animation files for TreeEntity, with no custom
 * bone posing.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.TreeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TreeModel extends GeoModel<TreeEntity> {

    @Override
    public ResourceLocation getModelResource(TreeEntity animatable) {
        // A fresh ResourceLocation is built per call, and it is identical for every entity.
        return new ResourceLocation("lwwwwmod", "geo/entity/tree.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TreeEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/tree.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TreeEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/tree.animation.json");
    }
}
