/*
 * Supplies GeckoLib's geometry, texture and animation locations for WayfarerEntity, then turns the
 * head bone to follow where the entity looks. setCustomAnimations runs the superclass pass first,
 * so the keyframed pose is already in place. handleHeadRotation then overwrites the rotation of
 * bone5. It takes the gap between a head angle and a body angle, each built with Mth.m_14179_ from
 * the partial tick, passes that gap through Mth.m_14177_ and Mth.m_14036_ with bounds -45 and 45,
 * and writes the result as a Y rotation in radians.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.WayfarerEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 旅人GeckoLib模型
 * 
 * 特性：
 * - 使用setCustomAnimations实现头部旋转
 * - 通过getAnimationProcessor().getBone()获取骨骼
 * - 死亡时不设置头部旋转
 */
public class WayfarerModel extends GeoModel<WayfarerEntity> {
    
    /**
     * Each getter builds a new ResourceLocation in the lwwwwmod namespace on every call, and the
     * path is the same for every entity.
     */
    @Override
    public ResourceLocation getModelResource(WayfarerEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/wayfarer.geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(WayfarerEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/wayfarer.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(WayfarerEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/wayfarer.animation.json");
    }
    
    /**
     * 重写setCustomAnimations来处理头部旋转
     */
    @Override
    public void setCustomAnimations(WayfarerEntity animatable, long instanceId, AnimationState<WayfarerEntity> animationState) {
        // 先执行默认的动画处理
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // 然后处理头部旋转
        this.handleHeadRotation(animatable, animationState);
    }

    /**
     * 处理头部旋转
     */
    private void handleHeadRotation(WayfarerEntity animatable, AnimationState<WayfarerEntity> animationState) {
        // 死亡状态时不设置头部旋转，避免抖动
        if (animatable.isDying()) {
            // While isDying() is true the head keeps whatever pose the animation file gives it.
            return;
        }
        
        // 获取头部骨骼
        CoreGeoBone head = this.getAnimationProcessor().getBone("bone5");
        // If the geometry has no bone named bone5, this is null and the head keeps its animated
        // pose.
        if (head != null) {
            // 获取头部的真实世界朝向角度
            float currentHeadRot = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            
            // 获取身体的世界朝向角度（使用渲染朝向而不是移动朝向）
            float bodyRot = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            
            // 计算头部相对于身体的偏移角度差值
            float yawOffset = Mth.m_14177_(currentHeadRot - bodyRot);
            
            // 将角度限制在合理范围内
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            
            // 头部骨骼设置
            // 头部只绕Y轴旋转，不倾斜
            head.setRotX(0);
            // The offset is negated before conversion, so an offset of 30 degrees becomes a Y
            // rotation of about -0.524 radians. Forcing X and Z to zero discards any head tilt the
            // animation had set.
            head.setRotY((float) Math.toRadians(-yawOffset));
            head.setRotZ(0);
        }
    }
}
