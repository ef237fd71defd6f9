/*
 * Supplies fixed geometry, texture and animation locations for HunterOrigaDerivantEntity. After
 * the base animation pass, it also turns the "Head" bone toward where the entity is looking.
 * setCustomAnimations calls the superclass first, so the bones already hold this frame's animated
 * rotation, and handleHeadRotation then adds a look offset on top. The offset is built from the
 * interpolated head yaw minus body yaw, plus the interpolated pitch, each bounded to -45..45
 * degrees before conversion to radians.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.HunterOrigaDerivantEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HunterOrigaDerivantModel extends GeoModel<HunterOrigaDerivantEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/hunter_origa_derivant.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/hunter_origa_derivant.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/hunter_origa_derivant.animation.json");

    @Override
    public ResourceLocation getModelResource(HunterOrigaDerivantEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HunterOrigaDerivantEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HunterOrigaDerivantEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(HunterOrigaDerivantEntity animatable, long instanceId, AnimationState<HunterOrigaDerivantEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // This call must follow the super call, because the head offset is added to whatever
        // rotation the animation has already left on the bone.
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(HunterOrigaDerivantEntity animatable, AnimationState<HunterOrigaDerivantEntity> animationState) {
        CoreGeoBone head = getAnimationProcessor().getBone("Head");
        // If the geometry has no bone named exactly "Head", the head keeps its animated pose and
        // nothing else is done.
        if (head == null) return;

        // 获取头部的旋转角度
        float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        // The yaw used is the head-minus-body difference passed through Mth.m_14177_, not the
        // absolute head yaw, so turning the whole body does not by itself turn the head bone.
        float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
        float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

        // 限制头部旋转角度
        yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
        headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);

        // 应用旋转到头部骨骼
        head.setRotX(head.getRotX() + (float) Math.toRadians(-headPitch));  // 上下旋转
        head.setRotY(head.getRotY() + (float) Math.toRadians(-yawOffset));  // 左右旋转
    }
}
