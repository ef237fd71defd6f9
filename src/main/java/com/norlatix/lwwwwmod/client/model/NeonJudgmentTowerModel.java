/*
 * Supplies the tower's fixed GeckoLib asset paths and, only while the entity reports isPhase2,
 * adds look and tail motion on top of the animated bone rotations. setCustomAnimations first adds
 * a bounded head-to-body yaw offset to the "head" bone and then runs the tail step. The tail step
 * keeps per-tower state in entityPhysicsStates, keyed by UUID. Each call compares bodyYaw with the
 * value saved on the previous call. While that change is large it pushes per-segment target
 * angles, and otherwise it eases them back to zero; each segment's current angle then moves toward
 * its target.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonJudgmentTowerEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonJudgmentTowerModel extends GeoModel<NeonJudgmentTowerEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_judgment_tower.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_judgment_tower.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_judgment_tower.animation.json");

    // 存储每个实体的独立物理状态
    private final Map<UUID, EntityPhysicsState> entityPhysicsStates = new HashMap<>();

    // 旋转检测阈值
    private static final float ROTATION_THRESHOLD = 3.0F; // 身体旋转角度超过此值认为在旋转
    /**
     * Bounds, in degrees, both the head offset and each tail target; 45 degrees is about 0.785 rad
     * once converted.
     */
    private static final float MAX_ROTATION = 45.0F; // 最大旋转角度
    /**
     * Scaled per segment by (1 - DELAY_FACTORS[i]), so tail1 uses 0.3 and tail6 uses 0.3 * 0.25 =
     * 0.075, which makes later segments trail behind.
     */
    private static final float ROTATION_SMOOTHING = 0.3F; // 旋转平滑系数
    /**
     * Degrees taken off a target on each non-rotating call, scaled by (1.2 - delay): tail1 loses
     * 0.36 and tail6 loses 0.135.
     */
    private static final float RETURN_SMOOTHING = 0.3F; // 归位平滑系数

    // 尾巴骨骼延迟系数（控制每个尾巴部分的反应时间，0.0-1.0）
    private static final float[] DELAY_FACTORS = {0.0F, 0.15F, 0.3F, 0.45F, 0.6F, 0.75F};

    // 尾巴骨骼名称数组
    private static final String[] TAIL_BONE_NAMES = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6"};

    // 影响因子（控制每段尾巴对旋转输入的权重）
    private static final float[] INFLUENCE_FACTORS = {0.25F, 0.30F, 0.35F, 0.40F, 0.45F, 0.50F};

    /**
     * 实体物理状态类
     */
    private static class EntityPhysicsState {
        // 物理动画相关字段
        float prevBodyYaw = 0.0F;
        /**
         * One degree value per tail bone, with indexes matching TAIL_BONE_NAMES. The length 6 must
         * match the loop bound and the three factor arrays.
         */
        float[] targetRotY = new float[6];
        float[] currentRotY = new float[6];
        /**
         * Set on the first phase-2 call; this class never clears it again.
         */
        boolean isPhase2Initialized = false;
        // 所属实体（弱引用，用于清理已移除实体的状态）
        WeakReference<NeonJudgmentTowerEntity> entity;
    }

    @Override
    public ResourceLocation getModelResource(NeonJudgmentTowerEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonJudgmentTowerEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonJudgmentTowerEntity object) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonJudgmentTowerEntity animatable, long instanceId, AnimationState<NeonJudgmentTowerEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 只有二阶段才处理头部旋转和尾巴物理效果
        if (!animatable.isPhase2()) {
            // Outside phase 2, neither head nor tail is touched, and no tail state is created or
            // pruned.
            return;
        }

        // 处理头部旋转逻辑
        handleHeadRotation(animatable, animationState);

        // 处理尾巴物理效果
        applyTailPhysics(animatable, animationState);
    }

    /**
     * 处理头部旋转逻辑
     */
    private void handleHeadRotation(NeonJudgmentTowerEntity animatable,
                                   AnimationState<NeonJudgmentTowerEntity> animationState) {
        // 头部骨骼处理 - 在动画值上叠加朝向偏移
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        // A missing "head" bone skips only the head offset; the tail step still runs.
        if (head != null) {
            float originalRotX = head.getRotX();
            float originalRotY = head.getRotY();
            float originalRotZ = head.getRotZ();

            float headYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20884_, animatable.f_20883_);
            // The difference goes through m_14177_, is bounded to plus or minus MAX_ROTATION, and
            // is then negated into radians. An offset of 30 adds about -0.524 rad to the animated
            // Y.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            // 限制头部旋转角度
            yawOffset = Mth.m_14036_(yawOffset, -MAX_ROTATION, MAX_ROTATION);

            float physicsRotYRad = (float) Math.toRadians(-yawOffset);

            // 直接设置为动画值 + 旋转偏移量
            head.setRotX(originalRotX);
            // Only Y gains the offset; X and Z are written back exactly as read.
            head.setRotY(originalRotY + physicsRotYRad);
            head.setRotZ(originalRotZ);
        }
    }

    /**
     * 应用尾巴物理效果，实现弹性摆动
     */
    private void applyTailPhysics(NeonJudgmentTowerEntity animatable,
                                 AnimationState<NeonJudgmentTowerEntity> animationState) {
        // 获取或创建当前实体的物理状态
        UUID entityId = animatable.m_20148_();
        // State is keyed by entity UUID so each tower keeps its own tail motion.
        // Entries whose tower was removed or garbage collected are dropped first.
        entityPhysicsStates.values().removeIf(s -> {
            // This sweep drops any entry whose weak reference is cleared or whose tower reports
            // m_213877_. It covers every tower's entry, not only the current one.
            NeonJudgmentTowerEntity e = s.entity.get();
            return e == null || e.m_213877_();
        });
        // The weak reference means the map alone does not keep a tower reachable.
        EntityPhysicsState physicsState = entityPhysicsStates.computeIfAbsent(entityId, k -> {
            EntityPhysicsState s = new EntityPhysicsState();
            s.entity = new WeakReference<>(animatable);
            return s;
        });

        // 只在阶段二时应用尾巴物理效果
        if (!animatable.isPhase2()) {
            return;
        }

        // 初始化物理状态
        if (!physicsState.isPhase2Initialized) {
            // The first call only records bodyYaw as a baseline and zeroes both arrays, so the
            // first yawChange is measured from a real earlier value rather than from 0. Returning
            // here leaves the tail bones at their animated rotation for this call.
            float currentBodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20884_, animatable.f_20883_);
            physicsState.prevBodyYaw = currentBodyYaw;
            physicsState.isPhase2Initialized = true;

            // 初始化所有值为0
            for (int i = 0; i < 6; i++) {
                physicsState.targetRotY[i] = 0.0F;
                physicsState.currentRotY[i] = 0.0F;
            }
            return;
        }

        // 计算身体旋转变化量
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                animatable.f_20884_, animatable.f_20883_);
        // prevBodyYaw is updated before the loop, so every segment sees the same change. The test
        // below is strict: a change of exactly 3.0 counts as not rotating.
        float yawChange = Mth.m_14177_(bodyYaw - physicsState.prevBodyYaw);
        physicsState.prevBodyYaw = bodyYaw;

        // 判断是否在旋转
        boolean isRotating = Math.abs(yawChange) > ROTATION_THRESHOLD;

        // 定义6个尾巴骨骼独立应用物理效果
        for (int i = 0; i < 6; i++) {
            // When a tail bone is missing, its slot in the arrays is left unchanged for this call.
            CoreGeoBone bone = getAnimationProcessor().getBone(TAIL_BONE_NAMES[i]);
            if (bone != null) {
                float originalRotX = bone.getRotX();
                float originalRotY = bone.getRotY();
                float originalRotZ = bone.getRotZ();

                // 延迟响应更新
                if (isRotating) {
                    // 旋转时：根据影响因子应用不同强度的影响，越远的越强，形成拖拽效果
                    float influence = INFLUENCE_FACTORS[i]; // 越远的尾巴影响越大
                    // Targets add up across calls until they reach the bound. For example, a
                    // yawChange of 10 adds 2.5 to tail1 and 5.0 to tail6.
                    physicsState.targetRotY[i] += yawChange * influence;
                    physicsState.targetRotY[i] = Mth.m_14036_(physicsState.targetRotY[i], -MAX_ROTATION, MAX_ROTATION);
                } else {
                    // 停止旋转时：缓慢归位到中立位置，位置越靠后归位越慢
                    float returnSpeed = RETURN_SMOOTHING * (1.2f - DELAY_FACTORS[i]);
                    // Steps the target toward zero without overshooting, and a target already at
                    // zero stays there. A tail6 target of 1.0 becomes 0.865.
                    if (physicsState.targetRotY[i] > 0) {
                        physicsState.targetRotY[i] = Math.max(0, physicsState.targetRotY[i] - returnSpeed);
                    } else if (physicsState.targetRotY[i] < 0) {
                        physicsState.targetRotY[i] = Math.min(0, physicsState.targetRotY[i] + returnSpeed);
                    }
                }

                // 当前旋转值向目标值平滑过渡，带有延迟
                physicsState.currentRotY[i] = Mth.m_14179_(
                        ROTATION_SMOOTHING * (1.0f - DELAY_FACTORS[i]),
                        physicsState.currentRotY[i],
                        physicsState.targetRotY[i]
                );

                // 应用摆动效果到所有尾巴
                float physicsRotYRad = (float) Math.toRadians(physicsState.currentRotY[i]);

                // 设置尾巴的旋转（摆动效果）
                bone.setRotX(originalRotX);
                // currentRotY comes from m_14179_ with factor 0.3 * (1 - delay). Unlike the head,
                // it is added to the animated Y without negation.
                bone.setRotY(originalRotY + physicsRotYRad);
                bone.setRotZ(originalRotZ);
            }
        }
    }
}
