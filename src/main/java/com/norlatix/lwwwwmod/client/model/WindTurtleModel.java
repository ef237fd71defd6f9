/*
 * Maps every WindTurtleEntity to one fixed set of GeckoLib geometry, texture and animation files,
 * and makes no bone adjustments after the animation pass.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.WindTurtleEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 风之海龟 Model
 */
public class WindTurtleModel extends GeoModel<WindTurtleEntity> {

    /**
     * The three locations are built once when the class loads. Each getter returns the shared
     * instance whichever entity is passed.
     */
    private static final ResourceLocation MODEL = new ResourceLocation(
            "lwwwwmod",
            "geo/entity/wind_turtle.geo.json"
    );

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lwwwwmod",
            "textures/entity/wind_turtle.png"
    );

    private static final ResourceLocation ANIMATION = new ResourceLocation(
            "lwwwwmod",
            "animations/wind_turtle.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(WindTurtleEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(WindTurtleEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(WindTurtleEntity animatable) {
        return ANIMATION;
    }
}
