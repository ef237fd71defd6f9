/*
 * Serves the second-phase queen geometry with the queen texture and animation, and makes two
 * adjustments after each animation pass. The "hehead" bone's rotation is replaced by a yaw-only
 * look offset bounded to -30..30 degrees. Eleven body and tail bones get an extra Y rotation that
 * builds up while the body turns fast and eases back toward zero afterwards. The sway state is
 * kept per entity UUID on this model instance and is read and advanced by every call, so the
 * result depends on the sequence of calls.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * QueenPhase2Entity的模型类，实现了海蛇物理摆动效果
 */
public class ModelQueenPhase2 extends GeoModel<QueenPhase2Entity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/queen_2.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen.png");
    private static final ResourceLocation LIGHT_TEXTURE_1 = new ResourceLocation("lwwwwmod", "textures/entity/queen_light_1.png");
    private static final ResourceLocation LIGHT_TEXTURE_2 = new ResourceLocation("lwwwwmod", "textures/entity/queen_light_2.png");
    private static final ResourceLocation STROKE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen_stroke.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/queen.animation.json");

    // 物理状态映射，记录每个实体的身体旋转状态
    private final Map<UUID, EntityPhysicsState> entityPhysicsStates = new WeakHashMap<>();

    // 动态配置参数
    private static final float ROTATION_THRESHOLD = 2.0f;
    private static final float MAX_ROTATION = 15.0f;
    /**
     * Both smoothing values are scaled by (1 − delay factor) per segment: segment 0 uses the full
     * 0.4 and 0.15, while segment 10 uses 0.4 × 0.03 = 0.012 and 0.15 × 0.03 = 0.0045.
     */
    private static final float ROTATION_SMOOTHING = 0.4f;
    private static final float RETURN_SMOOTHING = 0.15f;

    // 为每节设置延迟系数，数值越大，延迟越大
    private static final float[] DELAY_FACTORS = {
            0.0f, 0.15f, 0.3f,  // 前3节 (body_3_1, body_3_2, body_3_3)
            0.45f, 0.55f, 0.65f, 0.75f, 0.82f, 0.88f, 0.93f, 0.97f  // 后8节 (tail_3_0至tail_3_7)
    };

    // 跟随性系数 - 越大越容易跟随，越小越容易保持垂直
    private static final float[] INFLUENCE_FACTORS = {
            0.6f, 0.7f, 0.8f,  // 前3节
            0.85f, 0.9f, 0.95f, 1.0f, 1.05f, 1.1f, 1.15f, 1.2f  // 后8节
    };

    /**
     * 实体物理状态类，保存每个实体的旋转数据
     */
    private static class EntityPhysicsState {
        float prevBodyYaw = 0.0f;
        /**
         * Both arrays are indexed like DELAY_FACTORS and hold degrees: targetRotY is where turning
         * pushes each segment, and currentRotY trails it and is what gets applied.
         */
        float[] targetRotY = new float[11];  // 3 (body_3_1-3) + 8 (tail_3_0-7)
        float[] currentRotY = new float[11]; // 当前旋转值
    }

    @Override
    public ResourceLocation getModelResource(QueenPhase2Entity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(QueenPhase2Entity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(QueenPhase2Entity animatable) {
        return ANIMATION;
    }

    public ResourceLocation getLightTexture1() {
        return LIGHT_TEXTURE_1;
    }

    public ResourceLocation getLightTexture2() {
        return LIGHT_TEXTURE_2;
    }

    public ResourceLocation getStrokeTexture() {
        return STROKE_TEXTURE;
    }

    @Override
    public void setCustomAnimations(QueenPhase2Entity animatable, long instanceId, AnimationState<QueenPhase2Entity> animationState) {
        // The super call runs first so the bones hold the animation's values before hehead is
        // overwritten and the body bones are offset.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 处理hehead骨骼的旋转
        CoreGeoBone hehead = getAnimationProcessor().getBone("hehead");

        if (hehead != null) {
            // 获取头部的旋转角度
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            // 限制头部旋转角度，使QueenPhase2Entity的头部旋转幅度较小
            yawOffset = Mth.m_14036_(yawOffset, -30.0F, 30.0F);

            // 直接应用旋转到头部骨骼，不叠加原始动画的旋转
            hehead.setRotX(0.0f); // X轴不需要旋转
            // Unlike the body segments, hehead's animated X, Y and Z are discarded each frame; a
            // bounded offset of 30 degrees becomes about -0.524 radians on Y.
            hehead.setRotY((float) Math.toRadians(-yawOffset)); // Y轴旋转产生左右转头效果
            hehead.setRotZ(0.0f); // Z轴不需要旋转
        }

        // 应用物理效果到身体各部分
        applyPhysics(animatable, animationState);
    }

    /**
     * 应用物理效果到身体各部分，模拟海蛇随转体动作的摆动
     */
    private void applyPhysics(QueenPhase2Entity animatable, AnimationState<QueenPhase2Entity> animationState) {
        // 获取或初始化当前实体的物理状态
        UUID entityId = animatable.m_20148_();
        // Keyed by the UUID from m_20148_(), so repeated frames of one entity reuse its state.
        EntityPhysicsState physicsState = entityPhysicsStates.computeIfAbsent(
                entityId, k -> new EntityPhysicsState());

        // 获取当前身体朝向
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);

        // 计算朝向变化量
        float yawChange = -Mth.m_14177_(bodyYaw - physicsState.prevBodyYaw);
        // Stored right after the change is computed, so each call measures the body yaw difference
        // since this entity's previous render call, not per game tick.
        physicsState.prevBodyYaw = bodyYaw;

        // 检测是否正在高速旋转
        boolean isRotating = Math.abs(yawChange) > ROTATION_THRESHOLD;

        // 应用到所有身体部分
        for (int i = 0; i < 11; i++) {
            // Bone names are built to match the table order: i = 0..2 give body_3_1..body_3_3 and
            // i = 3..10 give tail_3_0..tail_3_7; for example, i = 5 gives tail_3_2.
            String boneName;

            // 确定骨骼名称: body_3_1, body_3_2, body_3_3, tail_3_0至tail_3_7
            if (i < 3) {
                // 前3个: body_3_1, body_3_2, body_3_3
                boneName = "body_3_" + (i + 1);
            } else {
                // 后8个: tail_3_0 - tail_3_7
                boneName = "tail_3_" + (i - 3);
            }

            CoreGeoBone bone = getAnimationProcessor().getBone(boneName);
            // A missing bone skips its segment, and that segment's state is not advanced either.
            if (bone == null) continue;

            // 获取原始旋转值
            float originalRotX = bone.getRotX();
            // The animated values are read before writing, so the offset is added to this frame's
            // animation instead of building up across frames.
            float originalRotY = bone.getRotY();
            float originalRotZ = bone.getRotZ();

            // 更新目标旋转值
            if (isRotating) {
                // 高速旋转时增加摆动效果
                float influence = INFLUENCE_FACTORS[i];
                // While turning, each call adds to the target; a steady 5 degrees per call takes
                // segment 0 (influence 0.6) through 3, 6, 9, 12 and 15, where the bound holds it.
                physicsState.targetRotY[i] += yawChange * influence;
                physicsState.targetRotY[i] = Mth.m_14036_(
                        physicsState.targetRotY[i], -MAX_ROTATION, MAX_ROTATION);
            } else {
                // 不再旋转时使尾部逐渐回到垂直位置
                float returnSpeed = RETURN_SMOOTHING * (1.0f - DELAY_FACTORS[i]);

                // 缓慢回到0度
                if (physicsState.targetRotY[i] > 0) {
                    // Math.max and Math.min stop the return at zero instead of overshooting;
                    // segment 0 at 0.1 goes to 0, not -0.05.
                    physicsState.targetRotY[i] = Math.max(0, physicsState.targetRotY[i] - returnSpeed);
                } else if (physicsState.targetRotY[i] < 0) {
                    physicsState.targetRotY[i] = Math.min(0, physicsState.targetRotY[i] + returnSpeed);
                }
            }

            // 应用平滑过渡效果
            physicsState.currentRotY[i] = Mth.m_14179_(
                    ROTATION_SMOOTHING * (1.0f - DELAY_FACTORS[i]),
                    physicsState.currentRotY[i],
                    physicsState.targetRotY[i]);

            // 将度数转为弧度
            float physicsRotYRad = (float) Math.toRadians(physicsState.currentRotY[i]);

            // 应用物理效果到骨骼 - 只修改Y轴旋转，并且直接设置值，不累加
            bone.setRotX(originalRotX); // 保持原始X轴旋转
            // Only Y gains the physics angle; X and Z are written back unchanged.
            bone.setRotY(originalRotY + physicsRotYRad); // 在原始Y轴旋转基础上增加物理效果
            bone.setRotZ(originalRotZ); // 保持原始Z轴旋转
        }
    }
}
