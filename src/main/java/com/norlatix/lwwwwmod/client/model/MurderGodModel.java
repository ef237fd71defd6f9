/*
 * Supplies MurderGodEntity's geometry, texture and animation, each as a new ResourceLocation per
 * call, and adjusts bones after the base animation runs. Every call sets whether the "uav1" and
 * "uav2" bones are hidden from shouldHideUAVBones. Then, only when none of the three skill flags
 * is set, it overwrites the "head" bone's rotation with a look direction bounded to -60..60
 * degrees in yaw and pitch. While a skill is in use, the head keeps the animation's pose.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.MurderGodEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class MurderGodModel extends GeoModel<MurderGodEntity> {
    @Override
    public ResourceLocation getModelResource(MurderGodEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/murder_god.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MurderGodEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/murder_god.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MurderGodEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/murder_god.animation.json");
    }

    @Override
    public void setCustomAnimations(MurderGodEntity animatable, long instanceId, AnimationState<MurderGodEntity> animationState) {
        // Must run first, so the visibility and head values written afterwards are not replaced by
        // the base pass.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 控制UAV骨骼的显示/隐藏
        handleUAVBoneVisibility(animatable);

        // 只有在不使用技能时才处理头部动画
        if (!animatable.isUsingSkill() && !animatable.isUsingSkill2() && !animatable.isUsingSkill3()) {
            // Skipped when any skill flag is true, so the head keeps that frame's animated pose.
            handleHeadRotation(animatable, animationState);
        }

    }

    /**
     * 处理UAV骨骼的显示/隐藏
     */
    private void handleUAVBoneVisibility(MurderGodEntity animatable) {
        CoreGeoBone uav1 = getAnimationProcessor().getBone("uav1");
        CoreGeoBone uav2 = getAnimationProcessor().getBone("uav2");

        // 根据实体状态控制骨骼显示
        boolean shouldHide = animatable.shouldHideUAVBones();


        // 设置UAV骨骼的显示状态
        if (uav1 != null) {
            // Either bone may be missing from the geometry, and each is handled on its own.
            uav1.setHidden(shouldHide);
        }

        if (uav2 != null) {
            uav2.setHidden(shouldHide);
        }
    }

    /**
     * 处理头部正常的看向逻辑
     */
    private void handleHeadRotation(MurderGodEntity animatable, AnimationState<MurderGodEntity> animationState) {
        CoreGeoBone head = getAnimationProcessor().getBone("head");

        if (head != null) {
            float partialTick = animationState.getPartialTick();

            // 获取头部朝向角度
            float headYaw = Mth.m_14179_(partialTick, animatable.f_20886_, animatable.m_6080_());
            float headPitch = Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());

            // 获取身体朝向角度
            float bodyYaw = Mth.m_14179_(partialTick, animatable.f_20884_, animatable.f_20883_);

            // 计算头部相对于身体的角度差
            float yawDiff = Mth.m_14177_(headYaw - bodyYaw);

            // 限制头部旋转角度范围（防止脖子扭转过度）
            yawDiff = Mth.m_14036_(yawDiff, -60.0f, 60.0f);
            float clampedPitch = Mth.m_14036_(headPitch, -60.0f, 60.0f);

            // 应用旋转到head骨骼
            head.setRotX((float) Math.toRadians(-clampedPitch)); // 上下俯仰（反向）
            head.setRotY((float) Math.toRadians(-yawDiff));      // 左右转动（反向）
            head.setRotZ(0f); // 不旋转Z轴
        }
    }
}
