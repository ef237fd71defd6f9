/*
 * Supplies the neon help entity's GeckoLib resources and, after each animation pass, turns the
 * bone named bone6 toward the entity's look direction. The head-to-body yaw offset and the head
 * pitch are each passed through m_14036_ with ±45, negated, converted to radians and added to the
 * animated Y or X rotation. The turn is skipped while m_21825_() or isSkillCasting() is true,
 * which leaves the bone in its animated pose.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonHelpEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonHelpModel extends GeoModel<NeonHelpEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_help.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_help.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_help.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonHelpEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonHelpEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonHelpEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonHelpEntity animatable, long instanceId, AnimationState<NeonHelpEntity> animationState) {
        // Called after super so the head offset lands on top of this frame's animated rotation.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 直接在这里实现头部旋转逻辑
        handleHeadRotation(animatable, animationState);
    }

    /**
     * 处理头部旋转
     */
    private void handleHeadRotation(NeonHelpEntity animatable, AnimationState<NeonHelpEntity> animationState) {
        // 获取头部骨骼
        CoreGeoBone head = this.getAnimationProcessor().getBone("bone6");
        // A model without bone6 gets no head turn, and the entity checks below then never run.
        if (head != null) {
            // 如果处于坐下姿态或正在释放技能，不旋转头部
            if (animatable.m_21825_() || animatable.isSkillCasting()) {
                return;
            }

            // 计算头部应该朝向的角度
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);

            // 计算身体和头部的角度差
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            // 获取头部的俯仰角
            float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

            // 限制旋转范围
            yawOffset = Mth.m_14036_(yawOffset, -45f, 45f);
            // Pitch is taken as is, while yaw is relative to the body, so only the head-to-body
            // difference turns the bone sideways.
            headPitch = Mth.m_14036_(headPitch, -45f, 45f);

            // 保存当前的旋转（可能已被其他动画设置）
            float currentRotX = head.getRotX();
            float currentRotY = head.getRotY();

            // 只修改Y轴和X轴旋转
            head.setRotX(currentRotX + (float) Math.toRadians(-headPitch));
            // A yaw offset of 45 degrees adds about -0.785 rad to Y, and a pitch of -30 adds about
            // +0.524 rad to X; Z keeps its animated value.
            head.setRotY(currentRotY + (float) Math.toRadians(-yawOffset));
        }
    }
}
