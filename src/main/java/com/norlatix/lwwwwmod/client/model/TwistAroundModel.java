/*
 * Poses TwistAroundEntity with GeckoLib. Each call runs the animation pass first. Then, only while
 * the entity is revealed-angry and not charging, it adds the look pitch and yaw to "head" at once
 * and eases the yaw onto "bone". The single lastBoneYawOffset field is shared by every entity this
 * model poses, so it only holds one entity's offset during that entity's call. When the condition
 * ends the entity's entry is dropped, so the next activation eases in from zero.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.TwistAroundEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Model for TwistAroundEntity. While it is revealed-angry and not charging, it turns the head and
 * eases "bone" toward the look yaw. The eased offset is kept per entity in boneYawOffsets and loaded
 * into lastBoneYawOffset while that entity is being posed.
 */
public class TwistAroundModel extends GeoModel<TwistAroundEntity> {

    // 保存上一次的bone旋转偏移值，用于平滑插值
    private float lastBoneYawOffset = 0.0F;

    /**
     * Keyed by the entity object. An entity without an entry starts at 0 degrees through
     * getOrDefault.
     */
    private final Map<TwistAroundEntity, Float> boneYawOffsets = new WeakHashMap<>();

    @Override
    public ResourceLocation getModelResource(TwistAroundEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/twist_around.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TwistAroundEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/twist_around.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TwistAroundEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/twist_around.animation.json");
    }

    @Override
    public void setCustomAnimations(TwistAroundEntity animatable, long instanceId, AnimationState<TwistAroundEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 当revealedAngry为true且不在冲锋时，才处理头部和bone旋转
        if (animatable.isRevealedAngry() && !animatable.isCharging()) {
            // The load must come before handleHeadAndBoneRotation and the put after it; otherwise
            // one entity's eased offset would carry into the next entity posed.
            lastBoneYawOffset = boneYawOffsets.getOrDefault(animatable, 0.0F);
            handleHeadAndBoneRotation(animatable, animationState);
            boneYawOffsets.put(animatable, lastBoneYawOffset);
        } else {
            // 当条件不满足时，重置lastBoneYawOffset，为下次触发做准备
            boneYawOffsets.remove(animatable);
        }
    }

    private void handleHeadAndBoneRotation(TwistAroundEntity animatable, AnimationState<TwistAroundEntity> animationState) {
        // 获取部分tick时间，确保平滑的旋转插值
        float partialTick = animationState.getPartialTick();

        // 获取实体当前的旋转角度（使用部分tick插值）
        float headYaw = Mth.m_14179_(partialTick, animatable.f_20886_, animatable.m_6080_());
        float headPitch = Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());
        // The head-minus-body yaw is wrapped and then clamped to ±90 degrees, and pitch is clamped
        // to the same range.
        float bodyYaw = Mth.m_14179_(partialTick, animatable.f_20884_, animatable.f_20883_);

        // 计算头部相对身体的 Yaw 差值
        float rawYawOffset = Mth.m_14177_(headYaw - bodyYaw);

        // Yaw 限制在 -90 到 90 度
        float targetYawOffset = Mth.m_14036_(rawYawOffset, -90.0F, 90.0F);

        // Pitch 同样限制在 -90 到 90 度
        float targetPitchOffset = Mth.m_14036_(headPitch, -90.0F, 90.0F);

        // 处理名为"head"的骨骼
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null) {
            // 获取动画控制器当前的原始旋转角
            float currentHeadRotX = head.getRotX();
            float currentHeadRotZ = head.getRotZ();

            // 将目标角度转换为骨骼内部使用的弧度值
            float additionalRotX = (float) Math.toRadians(targetPitchOffset);
            // Pitch goes onto X unnegated and yaw onto Z negated. A 30 degree pitch and a 50
            // degree yaw offset add π/6 to X and about -0.87 rad to Z.
            float additionalRotZ = (float) Math.toRadians(-targetYawOffset);

            // 叠加到动画旋转上
            head.setRotX(currentHeadRotX + additionalRotX); // pitch -> 在X轴上
            // The head takes the full offset immediately; only "bone" below is eased.
            head.setRotZ(currentHeadRotZ + additionalRotZ); // yaw -> 在Z轴上（已取反）
        }

        // 处理名为"bone"的骨骼
        CoreGeoBone bone = this.getAnimationProcessor().getBone("bone");
        // If "bone" is missing, lastBoneYawOffset is not touched, so the stored value carries over
        // unchanged.
        if (bone != null) {
            // 获取动画控制器当前的原始旋转角
            float currentBoneRotZ = bone.getRotZ();

            // 对bone使用插值，确保旋转过程平滑
            float boneLerpSpeed = 0.3F;
            // Each call closes 30 percent of the gap. From 0 toward a 90 degree target the bone
            // goes to 27, 45.9 and 59.1, then 68.4, which the clamp below cuts to 60. From then on
            // 60 + 9 = 69 is cut back to 60 on every call.
            float smoothBoneYawOffset = Mth.m_14179_(boneLerpSpeed, lastBoneYawOffset, targetYawOffset);

            // 限制bone的平滑旋转范围在-60到60度
            smoothBoneYawOffset = Mth.m_14036_(smoothBoneYawOffset, -60.0F, 60.0F);

            // 保存当前的平滑值用于下次插值
            lastBoneYawOffset = smoothBoneYawOffset;

            // 将平滑后的目标角度转换为弧度值
            float additionalBoneRotZ = (float) Math.toRadians(-smoothBoneYawOffset);

            // 叠加到动画旋转上
            bone.setRotZ(currentBoneRotZ + additionalBoneRotZ);
        }
    }
}
