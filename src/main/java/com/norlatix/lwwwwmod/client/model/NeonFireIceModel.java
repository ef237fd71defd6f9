/*
 * Gives GeckoLib the neon fire-ice entity's model, base texture and animation, and exposes two
 * more texture locations through public getters for use outside the model. All five locations are
 * built once as static constants and shared by every instance. No getter reads its entity
 * argument, and no bone is adjusted after animation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonFireIceEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NeonFireIceModel extends GeoModel<NeonFireIceEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_fire_ice.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_fire_ice.png");
    private static final ResourceLocation LIGHT_TEXTURE_2 = new ResourceLocation("lwwwwmod", "textures/entity/neon_fire_ice_2.png");
    private static final ResourceLocation LIGHT_TEXTURE_3 = new ResourceLocation("lwwwwmod", "textures/entity/neon_fire_ice_3.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_fire_ice.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonFireIceEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonFireIceEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonFireIceEntity animatable) {
        return ANIMATION;
    }

    /**
     * 获取光照纹理2
     */
    public ResourceLocation getLightTexture2() {
        // Nothing in this class uses this or the second getter; getTextureResource keeps returning
        // the base texture.
        return LIGHT_TEXTURE_2;
    }

    /**
     * 获取光照纹理3
     */
    public ResourceLocation getLightTexture3() {
        return LIGHT_TEXTURE_3;
    }
}
