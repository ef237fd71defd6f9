/*
 * Maps NeonInfectedZombieEntity to fixed GeckoLib geometry, texture and animation files and adds
 * head tracking on top of each animation pass. After the inherited setCustomAnimations,
 * handleHeadRotation uses the partial tick and the entity's current and previous yaw and pitch
 * fields to get a look pitch and a head yaw relative to the body, then adds both to the "head"
 * bone's rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 霓虹感染僵尸模型（基于Geckolib，支持头部跟随旋转）
 * 配合 geo/entity/neon_infected_zombie.geo.json 与 animations/neon_infected_zombie.animation.json 使用
 */
public class NeonInfectedZombieModel extends GeoModel<NeonInfectedZombieEntity> {
    /**
     * Built once and reused for every zombie; each getter returns its constant without reading the
     * entity.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_zombie.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_zombie.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_zombie.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedZombieEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedZombieEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedZombieEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonInfectedZombieEntity animatable, long instanceId, AnimationState<NeonInfectedZombieEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonInfectedZombieEntity animatable, AnimationState<NeonInfectedZombieEntity> animationState) {
        var head = this.getAnimationProcessor().getBone("head");
        // With no "head" bone present, the method returns early and the zombie renders with its
        // animated head only.
        if (head == null) return;
        float interpYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float bodPartYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        // Subtracting the body yaw makes the turn relative to the body, so a zombie whose head and
        // body face the same way gets no extra Y rotation.
        float relYaw = Mth.m_14177_(interpYaw - bodPartYaw);
        float interpPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
        // Both angles are passed with -45f and 45f while still in degrees, before the conversion
        // below.
        relYaw = Mth.m_14036_(relYaw, -45f, 45f);
        interpPitch = Mth.m_14036_(interpPitch, -45f, 45f);
        // Values are added, not assigned: a pitch of 20 adds Math.toRadians(-20), about -0.349
        // rad, to whatever X rotation the bone already holds.
        head.setRotX(head.getRotX() + (float) Math.toRadians(-interpPitch));
        head.setRotY(head.getRotY() + (float) Math.toRadians(-relYaw));
    }
}
