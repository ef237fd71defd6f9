/*
 * Gives the light entity fixed asset paths and, on every setCustomAnimations call, turns its neck
 * chain and head toward where it looks. The yaw difference between head and body is bounded to
 * plus or minus 45 and the pitch to plus or minus 30, and both are negated into radians. Five neck
 * bones each add a fixed share of the yaw to their animated value. The head then adds the yaw that
 * remains plus all of the pitch, so the whole chain turns by the full bounded offset.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonLightEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonLightModel extends GeoModel<NeonLightEntity> {

    @Override
    public ResourceLocation getModelResource(NeonLightEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_light.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonLightEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_light.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonLightEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_light.animation.json");
    }

    @Override
    public void setCustomAnimations(NeonLightEntity animatable, long instanceId, AnimationState<NeonLightEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 计算基于实体头部朝向与身体朝向的差值
        float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);

        // 计算头部相对于身体的偏航角偏移
        float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

        // 限制旋转范围
        yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
        // Pitch is taken directly from headPitch rather than relative to the body, and it is
        // bounded more tightly than yaw: 40 becomes 30.
        float pitchOffset = Mth.m_14036_(headPitch, -30.0F, 30.0F);

        // 转换为弧度
        float lookRotYRad = (float) Math.toRadians(-yawOffset);
        float lookRotXRad = (float) Math.toRadians(-pitchOffset);

        // 定义脖子骨骼名称数组
        String[] neckBoneNames = {"head6", "head5", "head4", "head3", "head2"};
        // The shares sum to 0.55, so with every neck bone present the head takes the other 0.45.
        // For example, a lookRotYRad of 0.5 gives the neck 0.275 and the head 0.225.
        float[] neckRotationFactors = {0.1F, 0.1F, 0.15F, 0.15F, 0.05F};

        // 获取头部骨骼
        CoreGeoBone head = getAnimationProcessor().getBone("head");

        // 累计已经分配给脖子的旋转角度
        float accumulatedRotY = 0.0F;

        // 为每个脖子部分添加基于朝向差值的旋转
        for (int i = 0; i < neckBoneNames.length; i++) {
            CoreGeoBone neckBone = getAnimationProcessor().getBone(neckBoneNames[i]);
            // A missing neck bone adds nothing to accumulatedRotY, so its share passes to the
            // head.
            if (neckBone == null) continue;

            // 获取原始动画的旋转值
            float originalNeckRotY = neckBone.getRotY();

            // 每个脖子部分根据其在链中的位置应用不同比例的旋转
            float neckRotY = lookRotYRad * neckRotationFactors[i];

            // 设置脖子骨骼的旋转(保留原始动画值并添加修改)
            neckBone.setRotY(originalNeckRotY + neckRotY);

            // 累计脖子的旋转量
            accumulatedRotY += neckRotY;
        }

        // The neck bones are written even when "head" is missing, and in that case the chain turns
        // only 0.55 of the offset.
        if (head != null) {
            // 获取原始动画的旋转值
            float originalHeadRotX = head.getRotX();
            float originalHeadRotY = head.getRotY();
            float originalHeadRotZ = head.getRotZ();

            // 特殊处理：head应该只补充剩余的旋转，而不是重复计算整个旋转
            // 计算剩余需要旋转的量
            float remainingRotation = lookRotYRad - accumulatedRotY;

            // 设置头部骨骼的旋转(保留原始动画值并添加修改)
            // 上下抬头在head部分完成
            head.setRotX(originalHeadRotX + lookRotXRad);
            head.setRotY(originalHeadRotY + remainingRotation);
            head.setRotZ(originalHeadRotZ);

        }
    }
}
