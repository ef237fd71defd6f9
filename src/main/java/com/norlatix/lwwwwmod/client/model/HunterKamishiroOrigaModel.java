/*
 * Supplies GeckoLib asset paths for this hunter entity and layers two code-driven yaw motions on
 * top of the animated pose. The head turns by its offset from the body, bounded at 45 degrees.
 * Seven tail bones each keep an angle, stored per entity UUID, that gathers each change in body
 * yaw scaled per bone and eases back to zero once turning stops, so the tail trails behind turns.
 * Both offsets are added to the keyframed Y rotation, while X and Z stay as animated.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HunterKamishiroOrigaModel extends GeoModel<HunterKamishiroOrigaEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod",
            "geo/entity/hunter_kamishiro_origa.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/hunter_kamishiro_origa.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod",
            "animations/hunter_kamishiro_origa.animation.json");

    // 最大旋转角度（度）
    private static final float MAX_ROTATION = 45.0F;
    
    // 身体偏航变化达到此值（度）时尾巴完全停止回正
    private static final float ROTATION_THRESHOLD = 3.0F;
    
    // 需要处理的尾巴骨骼名称
    private static final String[] TAIL_BONE_NAMES = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7"};
    
    // 每个尾巴骨骼受身体转向影响的系数（值越大摆动越大）
    private static final float[] INFLUENCE_FACTORS = {0.25f, 0.3f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f};
    
    // 静止时的回正速度（值越大回正越快）
    private static final float[] RETURN_STEP = {0.55f, 0.48f, 0.42f, 0.36f, 0.30f, 0.25f, 0.20f};
    
    // 存储每个实体的物理状态
    private final Map<UUID, EntityPhysicsState> entityPhysicsStates = new WeakHashMap<>();
    
    /**
     * Tail state for one entity, in degrees: the body yaw seen on the previous call and the extra
     * yaw each tail bone currently holds.
     */
    private static class EntityPhysicsState {
        float prevBodyYaw = 0;
        /**
         * This array is indexed in step with TAIL_BONE_NAMES, INFLUENCE_FACTORS and RETURN_STEP up
         * to TAIL_BONE_NAMES.length, so all four must hold seven entries. Adding a tail bone means
         * growing each of them.
         */
        float[] tailAngle = new float[7];
        boolean isInitialized = false;
    }

    @Override
    public ResourceLocation getModelResource(HunterKamishiroOrigaEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HunterKamishiroOrigaEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HunterKamishiroOrigaEntity object) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(HunterKamishiroOrigaEntity animatable, long instanceId, AnimationState<HunterKamishiroOrigaEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // 处理头部朝向旋转
        handleHeadRotation(animatable, animationState);
        
        // 处理尾巴物理旋转
        applyTailPhysics(animatable, animationState);
    }
    
    private void handleHeadRotation(HunterKamishiroOrigaEntity animatable, AnimationState<HunterKamishiroOrigaEntity> animationState) {
        // 获取头部骨骼
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        
        if (head != null) {
            // 记录原始旋转值
            float originalRotX = head.getRotX();
            // Reading the animated rotation first lets the look offset be added to it rather than
            // replace it.
            float originalRotY = head.getRotY();
            float originalRotZ = head.getRotZ();
            
            // 计算头部朝向
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            
            // 计算头部相对于身体的旋转角度
            // X轴（俯仰）保持原始值不变
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            
            // 限制旋转范围，避免过度旋转
            yawOffset = Mth.m_14036_(yawOffset, -MAX_ROTATION, MAX_ROTATION);
            
            // 仅修改Y轴旋转，保留原始的X和Z轴旋转
            float physicsRotYRad = (float)Math.toRadians(-yawOffset);
            head.setRotX(originalRotX); // 保持原始X轴旋转
            head.setRotY(originalRotY + physicsRotYRad); // 添加额外的Y轴旋转
            head.setRotZ(originalRotZ); // 保持原始Z轴旋转
        }
    }
    
    private void applyTailPhysics(HunterKamishiroOrigaEntity animatable, AnimationState<HunterKamishiroOrigaEntity> animationState) {
        UUID entityId = animatable.m_20148_();
        // One state per entity UUID, created on first use. Keys are held weakly, so an entry is dropped
        // once the entity and its UUID are no longer referenced.
        EntityPhysicsState physicsState = entityPhysicsStates.computeIfAbsent(entityId, k -> new EntityPhysicsState());
        
        float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
        
        // On the first call for an entity, only the body yaw is stored and the bones stay as
        // animated. This way the first yaw change is measured from a real value instead of from 0.
        if (!physicsState.isInitialized) {
            physicsState.prevBodyYaw = bodyYaw;
            for (int i = 0; i < TAIL_BONE_NAMES.length; i++) {
                physicsState.tailAngle[i] = 0;
            }
            physicsState.isInitialized = true;
            return;
        }
        
        float yawChange = Mth.m_14177_(bodyYaw - physicsState.prevBodyYaw);
        physicsState.prevBodyYaw = bodyYaw;
        
        // A yaw step of 1.5 degrees passes 1.5 / 3 = 0.5 to m_14036_ with bounds 0 and 1; steps of
        // 3 degrees or more give at least 1.
        float rotationActivity = Mth.m_14036_(Math.abs(yawChange) / ROTATION_THRESHOLD, 0f, 1f);
        
        for (int i = 0; i < TAIL_BONE_NAMES.length; i++) {
            CoreGeoBone bone = getAnimationProcessor().getBone(TAIL_BONE_NAMES[i]);
            // A bone that is not found skips its update, so its stored angle neither grows nor
            // eases.
            if (bone != null) {
                // 记录原始旋转值
                float originalRotX = bone.getRotX();
                float originalRotY = bone.getRotY();
                float originalRotZ = bone.getRotZ();
                
                // Outer bones gain more from each turn: tail7 takes 0.55 of each yaw step, while
                // tail1 takes only 0.25.
                physicsState.tailAngle[i] += yawChange * INFLUENCE_FACTORS[i];
                
                // Worked step for tail1 with a 1.5 degree step and activity 0.5: the angle gains
                // 0.375, returnAmount is 0.55 × 0.5 = 0.275, and 0.1 is left. When the body is
                // still, the full 0.55 is removed per call.
                float returnAmount = RETURN_STEP[i] * (1.0f - rotationActivity);
                
                // Easing stops at zero, so the return step alone never flips the angle's sign.
                if (physicsState.tailAngle[i] > 0) {
                    physicsState.tailAngle[i] = Math.max(0, physicsState.tailAngle[i] - returnAmount);
                } else if (physicsState.tailAngle[i] < 0) {
                    physicsState.tailAngle[i] = Math.min(0, physicsState.tailAngle[i] + returnAmount);
                }
                
                // The stored angle goes through m_14036_ with the ±MAX_ROTATION bounds and is kept
                // for the next call.
                physicsState.tailAngle[i] = Mth.m_14036_(physicsState.tailAngle[i], -MAX_ROTATION, MAX_ROTATION);
                
                // 仅修改Y轴旋转，保留原始的X和Z轴旋转
                float physicsRotYRad = (float)Math.toRadians(physicsState.tailAngle[i]);
                bone.setRotX(originalRotX); // 保持原始X轴旋转
                bone.setRotY(originalRotY + physicsRotYRad); // 添加物理旋转到原始旋转
                bone.setRotZ(originalRotZ); // 保持原始Z轴旋转
            }
        }
    }
}
