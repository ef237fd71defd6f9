/*
 * Poses ShadowEntity with GeckoLib. After the animation pass it turns the head toward the look
 * direction on Y only and swings a nine-bone tail in response to body turning. Tail motion is kept
 * in one EntityPhysicsState per entity UUID. Each call compares the body yaw with the value stored
 * last time, pushes per-bone target swings while the turn is faster than a threshold, and lets
 * them decay toward zero otherwise. Each bone's current swing then eases toward its target and is
 * added to the animated Y rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.ShadowEntity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ShadowModel extends GeoModel<ShadowEntity> {
    // 存储每个实体的物理状态
    private final Map<UUID, EntityPhysicsState> entityPhysicsStates = new WeakHashMap<>();

    // 内部类：存储单个实体的物理状态
    private static class EntityPhysicsState {
        /**
         * prevBodyYaw starts at 0, so the first call for an entity treats the whole wrapped body
         * yaw as a single change and may kick the tail.
         */
        float prevBodyYaw = 0f;
        /**
         * The arrays are indexed by tail position, root first. Their length of 9 has to match
         * tailBoneNames and both factor tables, because the loop runs exactly 9 times.
         */
        float[] targetRotY = new float[9];
        float[] currentRotY = new float[9];
    }

    // 判定为转身的角度阈值（度）
    private static final float ROTATION_THRESHOLD = 3.0f;

    // 尾部最大摆动角度（度）
    private static final float MAX_ROTATION = 8.0f;

    // 平滑系数
    private static final float ROTATION_SMOOTHING = 0.3f;

    // 回正速度系数
    private static final float RETURN_SMOOTHING = 0.3f;

    // 每个骨骼的延迟系数，用于控制旋转传递的延迟效果
    private static final float[] DELAY_FACTORS = {
            0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f
    };

    // 每个骨骼对转身的响应强度，越靠近末端越强
    private static final float[] INFLUENCE_FACTORS = {
            0.2f, 0.25f, 0.3f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f
    };

    @Override
    public ResourceLocation getModelResource(ShadowEntity entity) {
        return new ResourceLocation("lwwwwmod", "geo/entity/shadow.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ShadowEntity entity) {
        return new ResourceLocation("lwwwwmod", "textures/entity/shadow.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ShadowEntity entity) {
        return new ResourceLocation("lwwwwmod", "animations/shadow.animation.json");
    }

    @Override
    public void setCustomAnimations(ShadowEntity animatable, long instanceId, AnimationState<ShadowEntity> animationState) {
        // The animation pass runs first so that the physics swing is added to the animated
        // rotations.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 处理头部绕Y轴旋转
        handleHeadRotation(animatable, animationState);

        // 应用基于物理的尾部摆动
        applyTailPhysics(animatable, animationState);
    }

    private void handleHeadRotation(ShadowEntity animatable, AnimationState<ShadowEntity> animationState) {
        // 获取head骨骼
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");

        if (head != null) {
            // 获取实体当前的yaw角（水平旋转）
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            // Head yaw minus body yaw, wrapped, is clamped below to ±45 degrees.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw); // 基于身体的yaw偏移

            // 限制头部只能绕Y轴旋转一定角度
            yawOffset = Mth.m_14036_(yawOffset, -45F, 45F);

            // 只应用绕Y轴的旋转，X和Z轴归零
            head.setRotX(0F); // 重置X轴旋转，避免俯仰
            // Unlike the tail, the head's Y rotation is set outright rather than added, and X and
            // Z are zeroed, so this replaces the head rotation the animation gave; a 60 degree
            // offset becomes 45 degrees, or -π/4 radians.
            head.setRotY((float) Math.toRadians(-yawOffset));
            head.setRotZ(0F); // 重置Z轴旋转，避免翻滚
        }
    }

    private void applyTailPhysics(ShadowEntity animatable, AnimationState<ShadowEntity> animationState) {
        // 获取当前实体的物理状态
        UUID entityId = animatable.m_20148_();
        // computeIfAbsent creates a zeroed state the first time a UUID is seen; later calls reuse
        // and update that same object.
        EntityPhysicsState physicsState = entityPhysicsStates.computeIfAbsent(entityId, k -> new EntityPhysicsState());

        // 获取身体Y轴旋转
        float bodyYaw = Mth.m_14179_(
                animationState.getPartialTick(),
                animatable.f_20884_,
                animatable.f_20883_
        );
        // 角度差包裹到 -180 到 180 范围
        float yawChange = Mth.m_14177_(bodyYaw - physicsState.prevBodyYaw);
        // Storing the yaw here makes the next call measure only the change since this call. A
        // change of 3 degrees or less counts as not turning.
        physicsState.prevBodyYaw = bodyYaw;

        // 检测是否正在转身
        boolean isRotating = Math.abs(yawChange) > ROTATION_THRESHOLD;

        // 尾部骨骼名称列表
        String[] tailBoneNames = {"taill", "bone3", "bone4", "bone5", "bone6", "bone7", "bone8", "bone9", "bone13"};

        // 更新每个骨骼的物理状态
        for (int i = 0; i < 9; i++) {
            // Bones missing from the geometry are skipped, and their state entries stay unchanged.
            CoreGeoBone bone = this.getAnimationProcessor().getBone(tailBoneNames[i]);
            if (bone != null) {
                // 保存原始动画旋转值（不受物理效果影响）
                float originalRotX = bone.getRotX();
                float originalRotY = bone.getRotY();
                float originalRotZ = bone.getRotZ();

                // 根据转身来回摆
                if (isRotating) {
                    // 转身时调整目标摆幅
                    float influence = INFLUENCE_FACTORS[i];
                    // A 10 degree body turn adds 2 degrees to the root's target and 6 degrees to
                    // the tip's, because influence rises from 0.2 to 0.6 along the tail. Repeated
                    // turns add up until the ±8 degree clamp stops them.
                    physicsState.targetRotY[i] += yawChange * influence;

                    // 限制最大旋转角度
                    physicsState.targetRotY[i] = Mth.m_14036_(physicsState.targetRotY[i], -MAX_ROTATION, MAX_ROTATION);
                } else {
                    // 当身体转向稳定后让尾巴逐步回正
                    float returnSpeed = RETURN_SMOOTHING * (1.2f - DELAY_FACTORS[i]);
                    // The decay step is 0.3 × (1.2 − delay), which is 0.36 degrees per call at the
                    // root and 0.12 at the tip. Math.max and Math.min stop the target at zero
                    // instead of letting it cross over.
                    if (physicsState.targetRotY[i] > 0) {
                        physicsState.targetRotY[i] = Math.max(0, physicsState.targetRotY[i] - returnSpeed);
                    } else if (physicsState.targetRotY[i] < 0) {
                        physicsState.targetRotY[i] = Math.min(0, physicsState.targetRotY[i] + returnSpeed);
                    }
                }

                // 使用延迟系数对旋转进行平滑处理，确保旋转传递到末端有延迟
                physicsState.currentRotY[i] = Mth.m_14179_(
                        ROTATION_SMOOTHING * (1.0f - DELAY_FACTORS[i]),
                        physicsState.currentRotY[i],
                        physicsState.targetRotY[i]
                );

                // 仅向骨骼应用物理旋转的增量，保持动画原始值不变
                float physicsRotYRad = (float) Math.toRadians(physicsState.currentRotY[i]);

                // 重新设置骨骼旋转 - 保持原始值的同时添加物理摆动
                bone.setRotX(originalRotX);
                // currentRotY was eased above by 0.3 × (1 − delay) of the remaining gap per call,
                // 0.3 at the root and 0.06 at the tip, which makes the tip lag. Here it is
                // converted to radians and added to Y only.
                bone.setRotY(originalRotY + physicsRotYRad);
                bone.setRotZ(originalRotZ);

            }
        }
    }
}
