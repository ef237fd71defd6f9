/*
 * Supplies GeckoLib asset paths for this hunter entity and, after the animation pass, turns the
 * "head" bone toward where the entity looks. The yaw offset from the body and the pitch are each
 * bounded at ±45 degrees and added onto the head's animated X and Y rotations, so keyframed motion
 * remains underneath. Z is left as animated.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HunterKamiyoOrimiModel extends GeoModel<HunterKamiyoOrimiEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod",
            "geo/entity/hunter_kamiyo_orimi.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/hunter_kamiyo_orimi.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod",
            "animations/hunter_kamiyo_orimi.animation.json");

    @Override
    public ResourceLocation getModelResource(HunterKamiyoOrimiEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HunterKamiyoOrimiEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HunterKamiyoOrimiEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(HunterKamiyoOrimiEntity animatable, long instanceId, AnimationState<HunterKamiyoOrimiEntity> animationState) {
        // Running the base call first means head.getRotX and getRotY below already hold the
        // keyframed pose that the look angles are added to.
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // 处理头部朝向旋转
        handleHeadRotation(animatable, animationState);
    }
    
    private void handleHeadRotation(HunterKamiyoOrimiEntity animatable, AnimationState<HunterKamiyoOrimiEntity> animationState) {
        // 获取头部骨骼
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        
        if (head != null) {
            // 计算头部朝向
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            
            // 计算头部相对于身体的旋转角度
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            // The pitch is taken from the partial tick, f_19860_ and m_146909_(), the same inputs
            // that the worm segment and ghost models use.
            float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
            
            // 限制旋转范围，避免过度旋转
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);
            
            // 设置头部旋转，累加到现有旋转值
            head.setRotX(head.getRotX() + (float)Math.toRadians(-headPitch)); // 上下旋转
            head.setRotY(head.getRotY() + (float)Math.toRadians(-yawOffset)); // 左右旋转
        }
    }
}
