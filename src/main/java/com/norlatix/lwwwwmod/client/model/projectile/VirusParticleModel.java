/*
 * Gives GeckoLib fixed asset locations for VirusParticleEntity, all from projectile folders of the
 * lwwwwmod namespace. Each getter returns its constant without reading the entity, so every virus
 * particle shares one model.
 */
package com.norlatix.lwwwwmod.client.model.projectile;

import com.norlatix.lwwwwmod.entity.projectile.VirusParticleEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VirusParticleModel extends GeoModel<VirusParticleEntity> {
    /**
     * The three paths share the virus_particle name and differ only by folder and extension.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/projectile/virus_particle.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/projectile/virus_particle.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/projectile/virus_particle.animation.json");

    @Override
    public ResourceLocation getModelResource(VirusParticleEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VirusParticleEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VirusParticleEntity animatable) {
        return ANIMATION;
    }
}
