/*
 * Supplies the neon ghost's GeckoLib resources and, once the entity has appeared, spreads its look
 * direction over two neck bones and the head, while a waist bone (shou) follows yaw alone. Neck
 * and head angles ease toward their targets by a fraction per call through lerp. Their current
 * values are read from the entity and written back each frame, so the state lives on the entity.
 * The necks take fixed shares of the target and the head makes up what they have not reached yet.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonGhostEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonGhostModel extends GeoModel<NeonGhostEntity> {
    @Override
    public ResourceLocation getModelResource(NeonGhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_ghost.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonGhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_ghost.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonGhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_ghost.animation.json");
    }

    @Override
    public void setCustomAnimations(NeonGhostEntity animatable, long instanceId,
                                    AnimationState<NeonGhostEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 检查是否已出现
        if (!animatable.hasAppeared()) {
            // Before appearance no bone is touched and the entity's stored angles stay as they
            // are, so easing later resumes from them.
            return;
        }

        float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
        float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);

        float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
        float pitchOffset = headPitch;

        // Yaw uses ±80 here and pitch ±45; the head and waist apply their own ±45 and ±30 below.
        yawOffset = Mth.m_14036_(yawOffset, -80f, 80f);
        pitchOffset = Mth.m_14036_(pitchOffset, -45f, 45f);

        // 获取当前旋转角度缓存（从实体中获取并同步）
        float[] neckCurrentYRot = animatable.getNeckCurrentYRot();
        float[] neckCurrentXRot = animatable.getNeckCurrentXRot();
        float headCurrentYRot = animatable.getHeadCurrentYRot();
        float headCurrentXRot = animatable.getHeadCurrentXRot();

        // 配置平滑参数
        String[] neckBoneNames = {"neck1", "neck2"};
        // The shares add up to 1, so once both necks settle they cover the whole target and the
        // head's remaining target nears zero.
        float[] neckRotationFactors = {0.4f, 0.6f};
        float totalNeckFactor = 1.0f;

        // 平滑速度 - 越大跟随越快
        float smoothSpeed = 0.15f;

        // 目标旋转角度
        float targetYawRad = (float) Math.toRadians(-yawOffset);
        float targetPitchRad = (float) Math.toRadians(-pitchOffset);

        float accumulatedYaw = 0.0f;
        float accumulatedPitch = 0.0f;

        // ====== 脖子平滑旋转 ======
        for (int i = 0; i < neckBoneNames.length; i++) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(neckBoneNames[i]);
            if (bone != null) {
                // 获取基础旋转
                float animRotX = bone.getRotX();
                float animRotY = bone.getRotY();
                float animRotZ = bone.getRotZ();

                // 计算这个骨骼的目标旋转
                float boneTargetYaw = targetYawRad * neckRotationFactors[i];
                float boneTargetPitch = targetPitchRad * neckRotationFactors[i];

                // 使用线性插值（lerp）平滑过渡到目标角度
                neckCurrentYRot[i] = lerp(neckCurrentYRot[i], boneTargetYaw, smoothSpeed);
                neckCurrentXRot[i] = lerp(neckCurrentXRot[i], boneTargetPitch, smoothSpeed);

                // 累计旋转
                accumulatedYaw += neckCurrentYRot[i];
                accumulatedPitch += neckCurrentXRot[i];

                // 应用到骨骼
                bone.setRotX(animRotX + neckCurrentXRot[i]);
                bone.setRotY(animRotY + neckCurrentYRot[i]);
                bone.setRotZ(animRotZ);
            }
        }

        // ====== 头部平滑旋转 ======
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null) {
            // 获取基础旋转
            float animRotX = head.getRotX();
            float animRotY = head.getRotY();
            float animRotZ = head.getRotZ();

            // 计算头部需要补偿的旋转（总体角度 - 脖子累计旋转）
            float headTargetYaw = targetYawRad - accumulatedYaw;
            float headTargetPitch = targetPitchRad - accumulatedPitch;

            // 限制头部旋转范围
            float maxHeadYaw = (float) Math.toRadians(45.0);
            float maxHeadPitch = (float) Math.toRadians(45.0);

            headTargetYaw = Mth.m_14036_(headTargetYaw, -maxHeadYaw, maxHeadYaw);
            headTargetPitch = Mth.m_14036_(headTargetPitch, -maxHeadPitch, maxHeadPitch);

            // 平滑过渡（比脖子稍快一点）
            float headSmoothSpeed = smoothSpeed * 1.2f;
            headCurrentYRot = lerp(headCurrentYRot, headTargetYaw, headSmoothSpeed);
            headCurrentXRot = lerp(headCurrentXRot, headTargetPitch, headSmoothSpeed);

            head.setRotX(animRotX + headCurrentXRot);
            head.setRotY(animRotY + headCurrentYRot);
            head.setRotZ(animRotZ);

            // ====== 保存头部旋转状态到实体 ======
            animatable.setHeadCurrentYRot(headCurrentYRot);
            animatable.setHeadCurrentXRot(headCurrentXRot);
        }

        // ====== 腰得旋转 ======
        CoreGeoBone shou = this.getAnimationProcessor().getBone("shou");
        if (shou != null) {
            float shouYaw = yawOffset;


            // 腰部旋转限制更小
            float maxShouYaw = 30.0F;


            shouYaw = Mth.m_14036_(shouYaw, -maxShouYaw, maxShouYaw);


            // 转换为弧度
            float shouYawRad = (float) Math.toRadians(-shouYaw);


            // 设置腰部旋转
            shou.setRotX(0);
            shou.setRotY(shouYawRad);
            shou.setRotZ(0);
        }

        // ====== 保存脖子旋转状态到实体 ======
        animatable.setNeckCurrentYRot(neckCurrentYRot);
        animatable.setNeckCurrentXRot(neckCurrentXRot);
    }

    /**
     * 线性插值方法
     */
    private float lerp(float current, float target, float speed) {
        // 如果差距很小，直接返回目标值
        if (Math.abs(target - current) < 0.001f) {
            return target;
        }
        return current + (target - current) * speed;
    }
}
