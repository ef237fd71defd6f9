/*
 * Bends a five-segment neck and a head toward a look target that NeonSerpentEntity supplies. Each
 * time the model is posed, every segment eases toward its own share of that target. The current
 * eased angles are stored on the entity: setCustomAnimations reads them at the start, advances
 * them with the local lerp, adds them on top of the animation's rotations and writes them back at
 * the end, so each call carries on from the previous one. While the entity is casting a skill the
 * target is zero, so the neck and head ease back to the plain animated pose.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonSerpentModel extends GeoModel<NeonSerpentEntity> {

    @Override
    public ResourceLocation getModelResource(NeonSerpentEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_serpent.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonSerpentEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_serpent.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonSerpentEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_serpent.animation.json");
    }

    @Override
    public void setCustomAnimations(NeonSerpentEntity animatable, long instanceId, AnimationState<NeonSerpentEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 获取视线目标的相对角度
        float targetHeadYaw = animatable.getTargetHeadYaw();
        float targetHeadPitch = animatable.getTargetHeadPitch();

        // 获取实体中存储的各节点骨骼当前旋转角数组和头部当前旋转角
        float[] neckCurrentYRot = animatable.getNeckCurrentYRot();
        float[] neckCurrentXRot = animatable.getNeckCurrentXRot();
        float headCurrentYRot = animatable.getHeadCurrentYRot();
        float headCurrentXRot = animatable.getHeadCurrentXRot();

        // 按从根到梢的顺序定义骨骼名（neck1根部到neck5最接近头部）
        String[] neckBoneNames = {"neck1", "neck2", "neck3", "neck4", "neck5"};

        // Each factor is the fraction of the target angle that a segment holds once settled. The
        // factors sum to 1.8, so the neck alone turns past the target and the head makes up the
        // difference in the opposite direction.
        float[] neckRotationFactors = {0.1F, 0.2F, 0.3F, 0.5F, 0.7F}; // neck1到neck5的独立旋转因子

        // 根据是否正在释放技能设置平滑系数和目标角度
        float smoothSpeed = 0.1f;
        boolean isCasting = animatable.isCastingSkill();

        if (isCasting) {
            // 释放技能时视线回正
            targetHeadYaw = 0.0F;
            targetHeadPitch = 0.0F;
            smoothSpeed = 0.1f;
        }

        // 将目标角度转换为骨骼使用的弧度单位，并取反以匹配骨骼方向
        float targetYawRad = (float) Math.toRadians(-targetHeadYaw);   // 取反
        // These negated radian values are the full turn that the neck and head together should
        // reach.
        float targetPitchRad = (float) Math.toRadians(-targetHeadPitch); // 取反

        // 循环处理每个neck骨骼节点
        for (int i = 0; i < neckBoneNames.length; i++) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(neckBoneNames[i]);
            // A segment missing from the geometry keeps its stored angle unchanged, but that
            // stored angle still counts toward the head's accumulated total below.
            if (bone != null) {
                // 保存动画控制器当前帧的原始旋转角
                float animRotX = bone.getRotX();
                float animRotY = bone.getRotY();
                float animRotZ = bone.getRotZ();

                // 计算该骨骼根据自身旋转因子应承担的目标角度
                float boneTargetYaw = targetYawRad * neckRotationFactors[i];
                float boneTargetPitch = targetPitchRad * neckRotationFactors[i];

                // 平滑插值过渡到目标角度，并将结果存回实体数组
                neckCurrentYRot[i] = lerp(neckCurrentYRot[i], boneTargetYaw, smoothSpeed);
                neckCurrentXRot[i] = lerp(neckCurrentXRot[i], boneTargetPitch, smoothSpeed);

                // 将动画值与平滑插值结果相加，应用到骨骼上
                bone.setRotX(animRotX + neckCurrentXRot[i]);
                bone.setRotY(animRotY + neckCurrentYRot[i]);
                bone.setRotZ(animRotZ);
            }
        }

        // 对头部骨骼进行类似处理
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null) {
            float animRotX = head.getRotX();
            float animRotY = head.getRotY();
            float animRotZ = head.getRotZ();

            // 计算所有neck骨骼已累积的偏航和俯仰旋转总量
            float accumulatedYaw = 0;
            float accumulatedPitch = 0;
            for (int i = 0; i < neckBoneNames.length; i++) {
                accumulatedYaw += neckCurrentYRot[i];
                accumulatedPitch += neckCurrentXRot[i];
            }

            // 头部的目标角度 = 原始目标角度 - 已累积的偏差（使头部视线重新对准目标）
            float headTargetYaw = targetYawRad - accumulatedYaw;
            // Subtracting what the neck already holds makes neck plus head add up to the target.
            // For a 30 degree target the settled neck totals 54 degrees, so the head aims for -24
            // degrees.
            float headTargetPitch = targetPitchRad - accumulatedPitch;

            // 头部使用稍高的平滑系数，以更快地校准到目标方向
            float headSmoothSpeed = smoothSpeed * 1.5f;
            headCurrentYRot = lerp(headCurrentYRot, headTargetYaw, headSmoothSpeed);
            headCurrentXRot = lerp(headCurrentXRot, headTargetPitch, headSmoothSpeed);

            head.setRotX(animRotX + headCurrentXRot);
            head.setRotY(animRotY + headCurrentYRot);
            head.setRotZ(animRotZ);

            // 将头部最新旋转角存回实体，供下一帧使用
            animatable.setHeadCurrentYRot(headCurrentYRot);
            animatable.setHeadCurrentXRot(headCurrentXRot);
        }

        // 将所有neck骨骼最新旋转角存回实体，供下一帧使用
        animatable.setNeckCurrentYRot(neckCurrentYRot);
        // The updated arrays go back through the setters, so the next call starts from this call's
        // eased angles.
        animatable.setNeckCurrentXRot(neckCurrentXRot);
    }

    /**
     * 线性插值方法，根据插值因子平滑过渡到目标值。
     *
     * @param current 当前值
     * @param target 目标值
     * @param factor 插值因子（0~1），示意从当前值向目标值靠近的百分比
     * @return 插值后的新值（若已接近目标则直接返回目标以避免浮点误差）
     */
    private float lerp(float current, float target, float factor) {
        // Once the value is within 0.001 of the target it snaps to it, so the easing ends exactly
        // on the target instead of approaching it forever.
        if (Math.abs(target - current) < 0.001f) {
            return target;
        }
        return current + (target - current) * factor;
    }
}
