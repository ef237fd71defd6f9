/*
 * Supplies fixed GeckoLib resources for ThunderRexEntity and, after the inherited animation step,
 * turns only the "head" bone sideways by the head yaw relative to the body yaw. Pitch is not read,
 * so the head never tilts up or down from this code, and a model without a "head" bone is left
 * unchanged.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.ThunderRexEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ThunderRexModel extends GeoModel<ThunderRexEntity> {
    private static final ResourceLocation MODEL =
        new ResourceLocation("lwwwwmod", "geo/entity/thunder_rex.geo.json");
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/entity/thunder_rex.png");
    private static final ResourceLocation ANIMATION =
        new ResourceLocation("lwwwwmod", "animations/thunder_rex.animation.json");

    /** 头部相对身体的最大水平偏转角（度） */
    private static final float MAX_HEAD_YAW = 45f;

    @Override
    public ResourceLocation getModelResource(ThunderRexEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ThunderRexEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ThunderRexEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(ThunderRexEntity animatable, long instanceId, AnimationState<ThunderRexEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        var head = this.getAnimationProcessor().getBone("head");
        if (head == null) return;

        float pt = animationState.getPartialTick();
        float interpYaw = Mth.m_14179_(pt, animatable.f_20886_, animatable.m_6080_());
        float bodPartYaw = Mth.m_14179_(pt, animatable.f_20884_, animatable.f_20883_);
        float relYaw = Mth.m_14177_(interpYaw - bodPartYaw);
        // The same constant supplies both signs, so changing MAX_HEAD_YAW changes both sides at
        // once.
        relYaw = Mth.m_14036_(relYaw, -MAX_HEAD_YAW, MAX_HEAD_YAW);

        float current = head.getRotY();
        // Subtracting the radian value matches adding the negated angle in the other models: a
        // relYaw of 20 lowers the current Y rotation by about 0.349 rad.
        float adjusted = current - (float) Math.toRadians(relYaw);
        head.setRotY(adjusted);
    }
}
