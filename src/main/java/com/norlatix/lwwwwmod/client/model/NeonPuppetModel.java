/*
 * Gives the puppet entity fixed asset paths and, on every setCustomAnimations call, adds look
 * rotation to its "head" bone. It skips that rotation while isInactive or isWakingUp is true.
 * Otherwise yaw is the head-to-body difference and pitch is used as is. Both are bounded to plus
 * or minus 45 degrees, negated into radians and added to the bone's current X and Y, and Z is left
 * as animated.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonPuppetModel extends GeoModel<NeonPuppetEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_puppet.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_puppet.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_puppet.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonPuppetEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonPuppetEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonPuppetEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonPuppetEntity animatable, long instanceId,
                                    AnimationState<NeonPuppetEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Runs after the base call so the look offset is added to the rotation already present.
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonPuppetEntity animatable,
                                    AnimationState<NeonPuppetEntity> animationState) {
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        if (head != null) {
            // 休眠状态或唤醒状态时不进行头部旋转处理
            if (animatable.isInactive() || animatable.isWakingUp()) {
                // While inactive or waking, the head keeps exactly its animated rotation. The
                // check sits after the bone lookup, so it only matters when the bone exists.
                return;
            }
            
            // 获取头部的偏航角（水平旋转）偏移
            float headYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20884_, animatable.f_20883_);
            // Yaw is taken relative to the body, while the pitch read below is used directly.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            
            // 获取头部的俯仰角（上下旋转）
            float headPitch = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_19860_, animatable.m_146909_());
            
            // 限制角度范围
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            // Yaw and pitch share the same bound; for example, a yaw offset of 70 becomes 45.
            headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);
            
            // 应用旋转到头部骨骼（使用负值使方向正确）
            head.setRotX(head.getRotX() + (float) Math.toRadians(-headPitch));
            // A yaw offset of 45 adds about -0.785 rad to Y, and a pitch of -15 adds about +0.262
            // rad to X.
            head.setRotY(head.getRotY() + (float) Math.toRadians(-yawOffset));
        }
    }
}
