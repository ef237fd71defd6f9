/*
 * Gives GeckoLib fixed asset locations for NightmareEdgeFlyingFragmentEntity, with the geo model,
 * texture and animation all read from projectile folders of the lwwwwmod namespace. The getters
 * ignore the entity passed, so every fragment shares the same three assets.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.NightmareEdgeFlyingFragmentEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NightmareEdgeFlyingFragmentModel extends GeoModel<NightmareEdgeFlyingFragmentEntity> {
    /**
     * The projectile folder is used for all three kinds of asset, the same layout
     * RadiantMissileModel and VirusParticleModel follow.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/projectile/nightmare_edge_flying_fragment.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/projectile/nightmare_edge_flying_fragment.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/projectile/nightmare_edge_flying_fragment.animation.json");

    @Override
    public ResourceLocation getModelResource(NightmareEdgeFlyingFragmentEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NightmareEdgeFlyingFragmentEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NightmareEdgeFlyingFragmentEntity animatable) {
        return ANIMATION;
    }
}
