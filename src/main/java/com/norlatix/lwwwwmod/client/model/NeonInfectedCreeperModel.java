/*
 * Gives GeckoLib fixed resource locations for NeonInfectedCreeperEntity and aims the "head" bone
 * in one of three ways after the inherited animation step. While a skill is in use the head is
 * left alone. While attacking, the entity's stored attack yaw and pitch are used, the "body"
 * bone's Y rotation is forced to 0 and the head angles are set outright. Otherwise the head is
 * offset from its current rotation by the interpolated look angles, as in the zombie and skeleton
 * models.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * 霓虹感染苦力怕模型（基于Geckolib，支持头部跟随旋转）
 * 攻击时：身体不水平转向，头部朝向锁定的攻击方向
 */
public class NeonInfectedCreeperModel extends GeoModel<NeonInfectedCreeperEntity> {
    /**
     * Shared by every instance; the getters never read the entity passed to them.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_infected_creeper.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_infected_creeper.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_infected_creeper.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonInfectedCreeperEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonInfectedCreeperEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonInfectedCreeperEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonInfectedCreeperEntity animatable, long instanceId, AnimationState<NeonInfectedCreeperEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
    }

    private void handleHeadRotation(NeonInfectedCreeperEntity animatable, AnimationState<NeonInfectedCreeperEntity> animationState) {
        var head = this.getAnimationProcessor().getBone("head");
        if (head == null) return;

        // 如果正在使用技能，则不处理头部旋转（由动画控制）
        if (animatable.isUsingSkill()) {
            return; 
        }

        float interpYaw;
        float interpPitch;
        float bodYaw;

        // 攻击时使用锁定的朝向
        boolean isAttacking = animatable.isAttacking();
        // The attacking branch reads no partial tick, so the head follows the stored attack angles
        // rather than the live look fields.
        if (isAttacking) {
            interpYaw = animatable.getAttackYaw();
            bodYaw = animatable.getAttackYaw();  // 使用相同的yaw，这样相对旋转始终为0
            interpPitch = animatable.getAttackPitch();
        } else {
            interpYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            bodYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            interpPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());
        }

        // 计算头部相对于身体的水平旋转（攻击时身体不转，头部相对于身体的yaw为0）
        float relYaw = Mth.m_14177_(interpYaw - bodYaw);

        // 限制最大旋转角度（45度）
        relYaw = Mth.m_14036_(relYaw, -45f, 45f);
        interpPitch = Mth.m_14036_(interpPitch, -45f, 45f);

        if (isAttacking) {
            // 攻击时：头部相对于身体旋转 = 世界旋转 - 身体X旋转
            var bodyBone = this.getAnimationProcessor().getBone("body");
            float bodyXRotDeg = 0f;
            if (bodyBone != null) {
                // Only while attacking does this model write to a bone other than the head, and it
                // writes this one before the head angles are computed from it.
                bodyBone.setRotY(0f);  // 攻击时身体不转向
                bodyXRotDeg = bodyBone.getRotX();  // 获取当前身体X旋转（弧度）
            }
            // With interpPitch at 30 and a body X rotation of 0.2 rad, targetHeadX is -0.524 - 0.2
            // = -0.724 rad; subtracting the body value offsets whatever pitch the body bone holds.
            float targetHeadX = (float) Math.toRadians(-interpPitch) - bodyXRotDeg;
            // Both head angles are assigned outright here, unlike the other branch, so any head
            // rotation left on the bone is discarded while attacking.
            head.setRotX(targetHeadX);
            head.setRotY((float) Math.toRadians(-relYaw));  // 相对身体旋转
        } else {
            // 非攻击时：头部相对于身体旋转
            head.setRotX(head.getRotX() + (float) Math.toRadians(-interpPitch));
            head.setRotY(head.getRotY() + (float) Math.toRadians(-relYaw));
        }
    }
}
