/*
 * Gives the mnemesis machinery entity fixed asset paths and, on every setCustomAnimations call,
 * adds look rotation to its "head" bone. Yaw is taken as the head-to-body difference, while pitch
 * is used as is. Both are bounded to plus or minus 45 degrees, negated, converted to radians and
 * added to the bone's current X and Y. No per-entity state is kept, and Z is never touched.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonMnemesisMachineryEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonMnemesisMachineryModel extends GeoModel<NeonMnemesisMachineryEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_mnemesis_machinery.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_mnemesis_machinery.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_mnemesis_machinery.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonMnemesisMachineryEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonMnemesisMachineryEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonMnemesisMachineryEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonMnemesisMachineryEntity animatable, long instanceId,
                                    AnimationState<NeonMnemesisMachineryEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Called after the base call so the offsets stack on the rotation already in the bone.
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonMnemesisMachineryEntity animatable,
                                    AnimationState<NeonMnemesisMachineryEntity> animationState) {
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        // Without a "head" bone nothing is changed, including pitch.
        if (head != null) {
            // 获取头部的偏航角（水平旋转）和俯仰角（上下旋转）偏移
            float headYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_20884_, animatable.f_20883_);
            // Yaw is relative to the body, but the headPitch value below is used directly without
            // subtracting anything.
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            
            float headPitch = Mth.m_14179_(animationState.getPartialTick(),
                    animatable.f_19860_, animatable.m_146909_());
            
            // 限制角度范围
            yawOffset = Mth.m_14036_(yawOffset, -45.0F, 45.0F);
            // Both angles share the same bound; for example, a pitch of 60 is cut to 45.
            headPitch = Mth.m_14036_(headPitch, -45.0F, 45.0F);
            
            // 应用旋转到头部骨骼（使用负值使方向正确）
            head.setRotX(head.getRotX() + (float) Math.toRadians(-headPitch));
            head.setRotY(head.getRotY() + (float) Math.toRadians(-yawOffset));
        }
    }
}
