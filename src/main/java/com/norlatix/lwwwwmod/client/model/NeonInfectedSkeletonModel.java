/*
 * Supplies fixed GeckoLib resources for NeonInfectedSkeletonEntity and, after the inherited
 * animation step, tilts and turns its "head" bone to match the entity's look direction.
 * handleHeadRotation combines the partial tick with the entity's current and previous yaw and
 * pitch fields, takes the head yaw relative to the body yaw, and adds both results, in radians,
 * onto the bone's existing rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedSkeletonEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 霓虹感染骷髅模型（基于Geckolib，支持头部跟随旋转）
 */
public class NeonInfectedSkeletonModel extends GeoModel<NeonInfectedSkeletonEntity> {
    /**
     * Created once in the "lwwwwmod" namespace and returned unchanged for every skeleton instance.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_skeleton.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_skeleton.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_skeleton.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedSkeletonEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedSkeletonEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedSkeletonEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonInfectedSkeletonEntity animatable, long instanceId, AnimationState<NeonInfectedSkeletonEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonInfectedSkeletonEntity animatable, AnimationState<NeonInfectedSkeletonEntity> animationState) {
        // A geometry file without a "head" bone makes this a no-op instead of an error.
        var head = this.getAnimationProcessor().getBone("head");
        if (head == null) return;

        float interpYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float bodPartYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        float relYaw = Mth.m_14177_(interpYaw - bodPartYaw);
        float interpPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

        // Both angles get the same -45f and 45f arguments, applied in degrees before the radian
        // conversion below.
        relYaw = Mth.m_14036_(relYaw, -45f, 45f);
        interpPitch = Mth.m_14036_(interpPitch, -45f, 45f);

        // The negated degree value is converted and added: a relative yaw of 45 becomes about
        // -0.785 rad on top of the bone's current Y rotation.
        head.setRotX(head.getRotX() + (float) Math.toRadians(-interpPitch));
        head.setRotY(head.getRotY() + (float) Math.toRadians(-relYaw));
    }
}
