/*
 * Points GeckoLib at fixed geometry, texture and animation files for NeonInfectedBabyZombieEntity
 * and turns the "head" bone toward where the entity looks on each animation pass.
 * setCustomAnimations runs the inherited step first, then handleHeadRotation reads the entity's
 * yaw and pitch fields together with the partial tick, works out the head yaw relative to the body
 * yaw, and adds both angles to the head bone's current rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedBabyZombieEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 霓虹感染婴儿僵尸模型（基于Geckolib，支持头部跟随旋转）
 */
public class NeonInfectedBabyZombieModel extends GeoModel<NeonInfectedBabyZombieEntity> {
    /**
     * Built once and shared by all instances, so each getter returns the same location whatever
     * entity it is given.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_baby_zombie.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_baby_zombie.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_baby_zombie.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedBabyZombieEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedBabyZombieEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedBabyZombieEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonInfectedBabyZombieEntity animatable, long instanceId, AnimationState<NeonInfectedBabyZombieEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonInfectedBabyZombieEntity animatable, AnimationState<NeonInfectedBabyZombieEntity> animationState) {
        // If the geometry has no bone named "head", the method stops here and the head keeps
        // whatever rotation it already had.
        var head = this.getAnimationProcessor().getBone("head");
        if (head == null) return;

        float interpYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float bodPartYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        // The difference goes through Mth.m_14177_ before use, so the head yaw is taken relative
        // to the body yaw rather than as an absolute heading.
        float relYaw = Mth.m_14177_(interpYaw - bodPartYaw);
        float interpPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

        relYaw = Mth.m_14036_(relYaw, -45f, 45f);
        interpPitch = Mth.m_14036_(interpPitch, -45f, 45f);

        // Angles are in degrees and are negated before conversion: a pitch of 30 gives
        // Math.toRadians(-30), about -0.524 rad, which is added to the bone's existing X rotation
        // rather than replacing it.
        head.setRotX(head.getRotX() + (float) Math.toRadians(-interpPitch));
        head.setRotY(head.getRotY() + (float) Math.toRadians(-relYaw));
    }
}
