/*
 * Supplies the ghost's GeckoLib asset paths and, after each animation pass, turns the "Head" bone
 * to follow where the entity looks. The head's yaw relative to the body and its pitch are each
 * derived from the partial tick and bounded at ±45 degrees. Both are then written straight onto
 * the bone, replacing whatever the animation set.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.GhostEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GhostModel extends GeoModel<GhostEntity> {
    @Override
    public ResourceLocation getModelResource(GhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/ghost.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/ghost.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GhostEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/ghost.animation.json");
    }

    @Override
    public void setCustomAnimations(GhostEntity animatable, long instanceId, AnimationState<GhostEntity> animationState) {
        // The base call must come first, because handleHeadRotation reads nothing from the
        // animated pose and overwrites all three axes of the head.
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // 处理头部旋转
        handleHeadRotation(animatable, animationState);
    }
    
    private void handleHeadRotation(GhostEntity animatable, AnimationState<GhostEntity> animationState) {
        // 获取头部骨骼
        CoreGeoBone head = getAnimationProcessor().getBone("Head");
        
        if (head != null) {
            // 计算头部朝向
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            
            // 计算头部相对于身体的旋转角度
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
            
            // 限制旋转范围，避免过度旋转
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            // Both angles are negated before conversion: if the offset left after these calls is
            // 30 degrees, rotY is set to about -0.524 radians.
            headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);
            
            // 设置头部旋转
            head.setRotX((float) Math.toRadians(-headPitch)); // 上下旋转
            head.setRotY((float) Math.toRadians(-yawOffset)); // 左右旋转
            // Z is zeroed rather than kept, so any keyframed roll on Head never shows.
            head.setRotZ(0); // 确保不会左右倾斜
        }
    }
}
