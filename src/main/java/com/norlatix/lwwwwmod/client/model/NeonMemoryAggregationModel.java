/*
 * Gives the memory aggregation entity fixed asset paths and, on every setCustomAnimations call,
 * turns bone "a" sideways by the gap between headYaw and bodyYaw. No entity flag is checked and no
 * per-entity data is kept, so each call depends only on the entity's current fields and the
 * partial tick. Only the bone's Y rotation changes; X and Z keep their animated values.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonMemoryAggregationEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonMemoryAggregationModel extends GeoModel<NeonMemoryAggregationEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_memory_aggregation.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_memory_aggregation.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_memory_aggregation.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonMemoryAggregationEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonMemoryAggregationEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonMemoryAggregationEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonMemoryAggregationEntity animatable, long instanceId, AnimationState<NeonMemoryAggregationEntity> animationState) {
        // The base call runs first, so the head step reads and adds to whatever rotation the bone
        // already holds.
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // 处理头部旋转逻辑
        handleHeadRotation(animatable, animationState);
    }

    /**
     * 处理头部旋转逻辑
     */
    private void handleHeadRotation(NeonMemoryAggregationEntity animatable,
                                   AnimationState<NeonMemoryAggregationEntity> animationState) {
        // 头部骨骼处理 - 在动画值上叠加朝向偏移
        CoreGeoBone headBone = getAnimationProcessor().getBone("a");
        // The bone is looked up by the name "a". If the geometry has no such bone, this call
        // changes nothing.
        if (headBone != null) {
            float originalRotX = headBone.getRotX();
            float originalRotY = headBone.getRotY();
            float originalRotZ = headBone.getRotZ();

            float headYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20884_, animatable.f_20883_);
            // For example, a 60 offset is bounded to 45 and adds about -0.785 rad to the animated
            // Y, while an offset of -20 adds about +0.349 rad.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            // 限制头部旋转角度
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);

            float physicsRotYRad = (float) Math.toRadians(-yawOffset);

            // 直接设置为动画值 + 旋转偏移量
            headBone.setRotX(originalRotX);
            headBone.setRotY(originalRotY + physicsRotYRad);
            headBone.setRotZ(originalRotZ);
        }
    }
}
