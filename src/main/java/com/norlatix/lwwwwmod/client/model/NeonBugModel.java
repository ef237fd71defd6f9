/*
 * Supplies the neon bug's GeckoLib model, texture and animation locations, then adds two
 * procedural effects to the animated bones after each animation pass. The head bone gets a yaw
 * offset taken from the entity's head and body yaw. The four tail bones swing on X according to
 * how fast the body yaw changes. Each call measures that change against the previous call, filters
 * it, pushes per-bone target angles and eases current angles toward them, then adds the result to
 * the animated rotation. The tail state lives in a per-entity map and advances once per
 * setCustomAnimations call, not once per tick.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonBugEntity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonBugModel extends GeoModel<NeonBugEntity> {
    // 存储每个实体的物理状态
    private final Map<java.util.UUID, EntityPhysicsState> entityPhysicsStates = new WeakHashMap<>();

    // 物理参数
    private static final float ROTATION_THRESHOLD = 0.5f;
    /**
     * Degrees; caps the first tail bone's target and damps it softly past 70% (21 degrees); the
     * other three bones use 45 and damp past 31.5.
     */
    private static final float MAX_ROTATION_TAIL = 30f;       // 尾巴1限制
    private static final float MAX_ROTATION_JOINT = 45f;       // 尾巴2/3/4限制
    /**
     * Multiplied by (1 - DELAY_FACTORS[i]) to form the first argument to m_14179_ when currentRotX
     * eases toward targetRotX: 0.65, 0.52, 0.39 and 0.26 from the first tail bone to the last.
     */
    private static final float ROTATION_SMOOTHING = 0.65f;    // 旋转平滑系数
    /**
     * Scaled the same way into the per-call step, in degrees, by which a target moves back toward
     * zero while the body is not turning: 0.15, 0.12, 0.09 and 0.06.
     */
    private static final float RETURN_SMOOTHING = 0.15f;      // 回正平滑系数
    private static final float MAX_YAW_CHANGE_PER_FRAME = 15f; // 每帧最大Yaw变化

    // 每个尾巴节点的延迟系数（自由度）
    private static final float[] DELAY_FACTORS = {
            0.0f, // 尾巴1：完全跟随
            0.2f, // 尾巴2：轻微延迟
            0.4f,  // 尾巴3：中等延迟
            0.6f    // 尾巴4：明显延迟
    };

    // 每个尾巴节点对旋转的响应强度
    private static final float[] INFLUENCE_FACTORS = {
            0.3f, // 尾巴1：响应较小
            0.4f, // 尾巴2：响应中等
            0.5f, // 尾巴3：响应较大
            0.6f // 尾巴4：响应最大
    };

    // 实体物理状态类
    private static class EntityPhysicsState {
        /**
         * Body yaw from the previous call; it starts at 0, so the first call measures against 0
         * and is held to ±15 by the cap.
         */
        float prevBodyYaw = 0.0f;
        float[] targetRotX = new float[4];      // 目标旋转角度
        float[] currentRotX = new float[4];     // 当前旋转角度
        float filteredYawChange = 0.0f;          // 过滤后的yaw变化
    }

    @Override
    public ResourceLocation getModelResource(NeonBugEntity entity) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_bug.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonBugEntity entity) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_bug.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonBugEntity entity) {
        return new ResourceLocation("lwwwwmod", "animations/neon_bug.animation.json");
    }

    @Override
    public void setCustomAnimations(NeonBugEntity animatable, long instanceId, AnimationState<NeonBugEntity> animationState) {
        // Runs first so the bones already hold this frame's animated pose, which both helpers read
        // and add to.
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
        applyTailPhysics(animatable, animationState);
    }

    /**
     * 直接设置头部旋转
     */
    private void handleHeadRotation(NeonBugEntity animatable, AnimationState<NeonBugEntity> animationState) {
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        if (head != null) {
            // 保存动画给出的旋转值（X、Y和Z轴）
            float animRotX = head.getRotX();
            float animRotY = head.getRotY();
            float animRotZ = head.getRotZ();

            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            yawOffset = Mth.m_14036_(yawOffset, -45f, 45f);

            // 先应用动画值
            head.setRotX(animRotX);
            // Negated and converted to radians before adding, so a 30-degree offset adds about
            // -0.524 rad to the animated Y value.
            head.setRotY(animRotY + (float) Math.toRadians(-yawOffset));
            head.setRotZ(animRotZ);
        }
    }

    /**
     * 应用尾巴物理效果
     */
    private void applyTailPhysics(NeonBugEntity animatable, AnimationState<NeonBugEntity> animationState) {
        java.util.UUID entityId = animatable.m_20148_();
        // There is one state per entity UUID, so several bugs never share tail motion. Entries are
        // created on first render and drop out once the entity's UUID is no longer referenced.
        EntityPhysicsState physicsState = entityPhysicsStates.computeIfAbsent(entityId, k -> new EntityPhysicsState());

        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        float rawYawChange = Mth.m_14177_(bodyYaw - physicsState.prevBodyYaw);

        // 限制最大变化量
        if (Math.abs(rawYawChange) > MAX_YAW_CHANGE_PER_FRAME) {
            // Keeps the sign and replaces the size: -22 becomes -15 and +16 becomes +15.
            rawYawChange = Math.signum(rawYawChange) * MAX_YAW_CHANGE_PER_FRAME;
        }

        // 低通滤波
        float alpha = 0.7f;
        // Keeps 70% of the old value and takes 30% of the new one, so a steady 10-degree change
        // reads 3, then 5.1, then 6.57.
        physicsState.filteredYawChange = alpha * physicsState.filteredYawChange + (1 - alpha) * rawYawChange;
        float yawChange = physicsState.filteredYawChange;

        physicsState.prevBodyYaw = bodyYaw;
        // The filtered value picks the branch; a single 1-degree change from rest filters to 0.3,
        // below 0.5, so it does not count as turning.
        boolean isRotating = Math.abs(yawChange) > ROTATION_THRESHOLD;

        // Index i here must line up with the four entries of DELAY_FACTORS, INFLUENCE_FACTORS and
        // both state arrays.
        String[] tailBoneNames = {"tail", "tail2", "tail3", "tail4"};

        for (int i = 0; i < 4; i++) {
            CoreGeoBone bone = getAnimationProcessor().getBone(tailBoneNames[i]);
            if (bone != null) {
                // 1. 记录动画系统已经设置的基础值（必须保留）
                float originalRotX = bone.getRotX();
                // Read before writing so the physics offset adds to the animated pose instead of
                // replacing it.
                float originalRotY = bone.getRotY();
                float originalRotZ = bone.getRotZ();

                // 2. 计算物理效果
                float maxRotation = (i == 0) ? MAX_ROTATION_TAIL : MAX_ROTATION_JOINT;

                // While turning, each target grows by the filtered change times its influence: a
                // filtered change of 3 adds 0.9 degrees to the first tail bone and 1.8 to the
                // last.
                if (isRotating) {
                    float influence = INFLUENCE_FACTORS[i];
                    float desiredChange = yawChange * influence;

                    float currentAbsRot = Math.abs(physicsState.targetRotX[i]);
                    // Past 70% of the maximum the step shrinks with the room left, never below
                    // 10%: at 24 of 30 degrees the factor is 0.2, and at 28.5 it would be 0.05, so
                    // 0.1 is used. Because the absolute target is used, steps back toward zero are
                    // damped too.
                    if (currentAbsRot > maxRotation * 0.7f) {
                        float limitFactor = 1.0f - (currentAbsRot / maxRotation);
                        desiredChange *= Math.max(0.1f, limitFactor);
                    }

                    physicsState.targetRotX[i] += desiredChange;
                    physicsState.targetRotX[i] = Mth.m_14036_(physicsState.targetRotX[i], -maxRotation, maxRotation);
                } else {
                    // 回正处理
                    float currentRot = physicsState.targetRotX[i];
                    float returnStep = RETURN_SMOOTHING * (1.0f - DELAY_FACTORS[i]);

                    if (currentRot > 0) {
                        physicsState.targetRotX[i] = Math.max(0, currentRot - returnStep);
                    } else if (currentRot < 0) {
                        physicsState.targetRotX[i] = Math.min(0, currentRot + returnStep);
                    }

                    // The step cannot cross zero, and small leftovers snap to it: a first tail
                    // bone at 0.6 degrees steps to 0.45 and is then set to 0.
                    if (Math.abs(physicsState.targetRotX[i]) < ROTATION_THRESHOLD) {
                        physicsState.targetRotX[i] = 0;
                    }
                }

                // 3. 平滑当前旋转值
                physicsState.currentRotX[i] = Mth.m_14179_(
                        ROTATION_SMOOTHING * (1.0f - DELAY_FACTORS[i]),
                        physicsState.currentRotX[i],
                        physicsState.targetRotX[i]
                );

                // 4. 重点：将物理效果添加到基础值上！
                // 不要覆盖已经设置的基础值
                float physicsRotXRad = (float) Math.toRadians(physicsState.currentRotX[i]);

                // 加在X轴上（前后摆动）
                bone.setRotX(originalRotX + physicsRotXRad);
                // Y and Z get back the values read at the start; only X carries the physics
                // offset, converted from degrees to radians.
                bone.setRotY(originalRotY);  // 保持基础Y轴不变
                bone.setRotZ(originalRotZ);  // 保持基础Z轴不变

            }
        }
    }
}
