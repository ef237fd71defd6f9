/*
 * Poses NeonRevengeEntity through GeckoLib with fixed model, texture and animation files. After
 * the animation pass it tilts and turns the bone named bone6 toward where the entity is looking.
 * setCustomAnimations lets the superclass apply the animation first, so handleHeadRotation reads
 * that pose and adds the look offset on top of it instead of replacing it.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonRevengeEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonRevengeModel extends GeoModel<NeonRevengeEntity> {
    /**
     * The three locations are built once when the class loads and returned for every entity, so
     * all instances share the same assets.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_help_2.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_help.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_help_2.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonRevengeEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonRevengeEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonRevengeEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonRevengeEntity animatable, long instanceId, AnimationState<NeonRevengeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // This must follow the super call, because the look offset is added to the bone rotations
        // the animation pass has just set.
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonRevengeEntity animatable, AnimationState<NeonRevengeEntity> animationState) {
        // 获取与视线偏移相关的骨骼（bone6）
        CoreGeoBone head = this.getAnimationProcessor().getBone("bone6");

        // If the geometry has no bone6, the look offset is skipped and the animated pose is left
        // as it is.
        if (head != null) {
            // 获取实体当前的yaw角（水平旋转）和俯仰角（垂直旋转）
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            // Head yaw minus body yaw, wrapped, is how far the head is turned relative to the
            // body.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw); // 基于身体的yaw偏移
            float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

            // 限制因视线偏移导致的旋转角度范围
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            // Both angles are held within 45 degrees either way, so a 70 degree head turn is
            // applied as 45 degrees, which adds -π/4 radians to Y.
            headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);

            // 在bone6当前动画姿态的基础上叠加视线偏移（水平与垂直方向）
            // 垂直方向（上下）使用setRotX
            head.setRotX(head.getRotX() + (float) Math.toRadians(-headPitch));

            // 水平方向（左右）使用setRotY
            head.setRotY(head.getRotY() + (float) Math.toRadians(-yawOffset));
        }
    }
}
