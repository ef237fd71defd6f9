/*
 * Supplies GeckoLib resources for WindWarmCurrentEntity and adds a sideways swing to five tail
 * bones when the body turns. Per-entity state sits in a map keyed by UUID, so one model instance
 * can drive many entities. Each pass compares the body yaw with the yaw stored on the previous
 * pass for that entity. A turn above the threshold pushes each segment's target, while a calmer
 * pass steps the target back toward zero. The shown angle is then eased toward the target and
 * added to the animated Y rotation.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.WindWarmCurrentEntity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 风暖流 Model - 带尾巴物理效果
 */
public class WindWarmCurrentModel extends GeoModel<WindWarmCurrentEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation(
            "lwwwwmod",
            "geo/entity/wind_warm_current.geo.json"
    );

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lwwwwmod",
            "textures/entity/wind_warm_current.png"
    );

    private static final ResourceLocation ANIMATION = new ResourceLocation(
            "lwwwwmod",
            "animations/wind_warm_current.animation.json"
    );

    // 用于跟踪每个实体的物理状态
    private final Map<UUID, EntityPhysicsState> entityPhysicsStates = new WeakHashMap<>();

    /**
     * 实体的物理状态
     */
    private static class EntityPhysicsState {
        float prevBodyYaw = 0.0f;
        /**
         * Index i in both arrays pairs with TAIL_BONE_NAMES[i], and both hold angles in degrees.
         */
        float[] targetRotY = new float[5];  // 目标旋转角度
        float[] currentRotY = new float[5]; // 当前旋转角度
        boolean isInitialized = false;
    }

    // 物理参数
    private static final float ROTATION_THRESHOLD = 3.0f;   // 身体旋转阈值
    /**
     * This is the bound, in degrees, passed to Mth.m_14036_ for every segment's target.
     */
    private static final float MAX_ROTATION = 45.0f;        // 最大旋转角度
    private static final float ROTATION_SMOOTHING = 0.3f;  // 旋转插值速度
    private static final float RETURN_SMOOTHING = 0.3f;    // 返回中间位置的速度

    // 尾巴骨骼名称
    private static final String[] TAIL_BONE_NAMES = new String[]{"tail_1", "tail_2", "tail_3", "tail_4", "tail_5"};

    // 每节尾巴的延迟系数和影响系数
    private static final float[] DELAY_FACTORS = {0.0f, 0.15f, 0.3f, 0.45f, 0.6f};
    /**
     * Later segments take a larger share of each turn. A yaw change of 10 adds 2.5 to tail_1's
     * target and 4.5 to tail_5's.
     */
    private static final float[] INFLUENCE_FACTORS = {0.25f, 0.3f, 0.35f, 0.4f, 0.45f};

    @Override
    public ResourceLocation getModelResource(WindWarmCurrentEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(WindWarmCurrentEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(WindWarmCurrentEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(WindWarmCurrentEntity animatable, long instanceId, AnimationState<WindWarmCurrentEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.applyTailPhysics(animatable, animationState);
    }

    /**
     * 应用尾巴物理效果
     */
    private void applyTailPhysics(WindWarmCurrentEntity animatable, AnimationState<WindWarmCurrentEntity> animationState) {
        // Being a WeakHashMap, the map can drop an entry once nothing else holds its UUID key.
        UUID entityId = animatable.m_20148_();

        // 获取或创建物理状态
        EntityPhysicsState state = this.entityPhysicsStates.computeIfAbsent(entityId, k -> new EntityPhysicsState());

        // 首次初始化
        if (!state.isInitialized) {
            float currentBodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            state.prevBodyYaw = currentBodyYaw;
            state.isInitialized = true;

            // 初始化所有尾巴骨骼的角度
            for (int i = 0; i < 5; i++) {
                state.targetRotY[i] = 0.0f;
                state.currentRotY[i] = 0.0f;
            }
            // On an entity's first pass this leaves every tail bone on its animated pose, and the
            // swing starts on the next call.
            return;
        }

        // 获取当前身体角度
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);

        // 计算身体旋转量（角度变化）
        float yawChange = Mth.m_14177_(bodyYaw - state.prevBodyYaw);
        // The yaw is stored before the loop, so the next call measures change since this one even
        // when no tail bone is found.
        state.prevBodyYaw = bodyYaw;

        // 判断是否在旋转
        boolean isRotating = Math.abs(yawChange) > ROTATION_THRESHOLD;

        // 对每节尾巴骨骼进行物理旋转
        for (int i = 0; i < 5; i++) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(TAIL_BONE_NAMES[i]);
            if (bone != null) {
                // 保存原始旋转角度
                float originalRotX = bone.getRotX();
                float originalRotY = bone.getRotY();
                float originalRotZ = bone.getRotZ();

                // A change of exactly 3 degrees does not count as turning.
                if (isRotating) {
                    // 身体在旋转：累加目标偏离角度
                    float influence = INFLUENCE_FACTORS[i];
                    state.targetRotY[i] += yawChange * influence;

                    // 限制最大旋转量
                    state.targetRotY[i] = Mth.m_14036_(state.targetRotY[i], -MAX_ROTATION, MAX_ROTATION);
                } else {
                    // 身体停止旋转：逐步归零
                    float returnSpeed = RETURN_SMOOTHING * (1.2f - DELAY_FACTORS[i]);
                    // The target steps toward zero by a fixed amount per call and stops at zero
                    // without crossing it: 0.36 per call for tail_1, 0.18 for tail_5.
                    if (state.targetRotY[i] > 0) {
                        state.targetRotY[i] = Math.max(0, state.targetRotY[i] - returnSpeed);
                    } else if (state.targetRotY[i] < 0) {
                        state.targetRotY[i] = Math.min(0, state.targetRotY[i] + returnSpeed);
                    }
                }

                // 根据系数进行插值，应用延迟
                float smoothing = ROTATION_SMOOTHING * (1.0f - DELAY_FACTORS[i]);
                // The smoothing factor falls along the tail, from 0.3 for tail_1 to 0.12 for
                // tail_5.
                state.currentRotY[i] = Mth.m_14179_(
                        smoothing,
                        state.currentRotY[i],
                        state.targetRotY[i]
                );

                // 应用物理旋转到Y轴（水平摆动）
                // 基于原始角度加上物理旋转量
                float physicsRotYRad = (float) Math.toRadians(state.currentRotY[i]);

                // 设置最终旋转角度（原始动画 + 物理效果）
                bone.setRotX(originalRotX);
                // The rotations were read after the superclass animation pass, so the swing adds
                // to the keyframed Y value instead of replacing it. X and Z are written back
                // unchanged.
                bone.setRotY(originalRotY + physicsRotYRad);
                bone.setRotZ(originalRotZ);
            }
        }
    }
}
