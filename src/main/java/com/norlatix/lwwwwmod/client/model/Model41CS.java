/*
 * Gives CustomEntity a geometry, texture and animation, and adds a lagging sway to the bones
 * "tail2" through "tail7" driven by the head's pitch and yaw. Each setCustomAnimations call first
 * lets the base animation run. It then finds or creates the entity's TailRotationData, shifts its
 * stored angles, and adds to each tail bone an angle blended between the previous and current head
 * angles. Three nested models reuse the same resources for the second-form and clone entity types,
 * without the tail logic.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.CustomEntity;
import com.norlatix.lwwwwmod.entity.CustomEntityClone;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondForm;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondFormClone;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class Model41CS extends GeoModel<CustomEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/41cs.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/41cs.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/41cs.animation.json");

    // 按实体ID保存的尾部旋转数据
    private final Map<Integer, TailRotationData> tailRotationDataMap = new HashMap<>();

    @Override
    public ResourceLocation getModelResource(CustomEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CustomEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CustomEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(CustomEntity animatable, long instanceId, AnimationState<CustomEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);

        // This int id keys the map, and the pruning step below tests the same ids.
        int entityId = animatable.m_19879_();

        // 获取或初始化尾部旋转数据
        TailRotationData tailData = tailRotationDataMap.computeIfAbsent(entityId, k -> new TailRotationData());

        // Runs after the super call, so the tail bones already hold this frame's animated
        // rotation, and the sway is added to it.
        updateTailRotation(animationState, entityData, tailData);

        // 清理过期数据
        tailRotationDataMap.keySet().removeIf(id -> animatable.m_9236_().m_6815_(id) == null);
    }

    private void updateTailRotation(AnimationState<CustomEntity> animationState, EntityModelData entityData, TailRotationData tailData) {
        AnimationProcessor<CustomEntity> animationProcessor = getAnimationProcessor();

        // 获取当前的头部旋转量
        float currentHeadPitch = entityData.headPitch();  // 俯仰
        float currentHeadYaw = entityData.netHeadYaw();  // 横向旋转

        // 更新尾部旋转的延迟效果
        tailData.update(currentHeadPitch, currentHeadYaw);

        // 应用延迟旋转到每个尾部骨骼
        for (int i = 2; i <= 7; i++) {
            CoreGeoBone tailBone = animationProcessor.getBone("tail" + i);
            if (tailBone == null) continue;

            // 获取当前骨骼的旋转
            float currentRotX = tailBone.getRotX();
            float currentRotY = tailBone.getRotY();

            // 每个骨骼可以有不同的延迟和影响因子
            float delayFactor = 0.8f - (i-1) * 0.1f;  // 后面的骨骼延迟更大

            // 根据骨骼索引应用不同的旋转角度
            float pitch = currentRotX + (float) Math.toRadians(tailData.getDelayedPitch(delayFactor));
            float yaw = currentRotY + (float) Math.toRadians(tailData.getDelayedYaw(delayFactor));

            // 应用旋转
            tailBone.setRotX(pitch);  // 俯仰
            tailBone.setRotY(yaw);    // 横向旋转
        }
    }

    // 尾部旋转数据类
    private static class TailRotationData {
        /**
         * Keeps the last two head samples for one entity; update must run before the getters each
         * frame, since the getters blend between those two samples.
         */
        private float currentPitch;     // 当前俯仰角度
        private float currentYaw;       // 当前横向旋转角度
        private float previousPitch;    // 上一帧俯仰角度
        private float previousYaw;      // 上一帧横向旋转角度

        public void update(float pitch, float yaw) {
            this.previousPitch = this.currentPitch;
            this.previousYaw = this.currentYaw;
            this.currentPitch = pitch;
            this.currentYaw = yaw;
        }

        // 获取延迟后的旋转角度
        public float getDelayedPitch(float delayFactor) {
            // A linear blend: with previous 10, current 20 and factor 0.7, the result is 10 + 10 ×
            // 0.7 = 17. Factor 0 returns the previous angle and 1 returns the current one.
            return previousPitch + (currentPitch - previousPitch) * delayFactor;
        }

        public float getDelayedYaw(float delayFactor) {
            return previousYaw + (currentYaw - previousYaw) * delayFactor;
        }
    }

    /**
     * 第二形态模型类，复用主模型的资源
     */
    public static class SecondFormModel extends GeoModel<CustomEntitySecondForm> {
        /**
         * Shares the outer model's constant locations; it overrides no setCustomAnimations, so
         * second-form entities get the plain animation with no tail sway.
         */
        @Override
        public ResourceLocation getModelResource(CustomEntitySecondForm object) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(CustomEntitySecondForm object) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(CustomEntitySecondForm animatable) {
            return ANIMATION;
        }
    }

    /**
     * 克隆体模型类，复用主模型的资源
     */
    public static class CloneModel extends GeoModel<CustomEntityClone> {
        /**
         * Same resources as the outer model, without the tail sway.
         */
        @Override
        public ResourceLocation getModelResource(CustomEntityClone object) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(CustomEntityClone object) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(CustomEntityClone animatable) {
            return ANIMATION;
        }
    }

    /**
     * 第二形态克隆体模型类，复用主模型的资源
     */
    public static class SecondFormCloneModel extends GeoModel<CustomEntitySecondFormClone> {
        @Override
        public ResourceLocation getModelResource(CustomEntitySecondFormClone object) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(CustomEntitySecondFormClone object) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(CustomEntitySecondFormClone animatable) {
            return ANIMATION;
        }
    }
}
