/*
 * Points GeckoLib at the worm segment's geo, texture and animation files. After the normal
 * animation pass, it overwrites the rotation of the bone named "bone" so that the bone tilts only
 * about X, by the entity's pitch.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.BloodMoonWormPartEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class BloodMoonWormPartModel extends GeoModel<BloodMoonWormPartEntity> {

    @Override
    public ResourceLocation getModelResource(BloodMoonWormPartEntity object) {
        return new ResourceLocation("lwwwwmod", "geo/entity/blood_moon_worm_part.geo.json");

    }

    @Override
    public ResourceLocation getTextureResource(BloodMoonWormPartEntity object) {
        return new ResourceLocation("lwwwwmod", "textures/entity/blood_moon_worm_part.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BloodMoonWormPartEntity object) {
        return new ResourceLocation("lwwwwmod", "animations/blood_moon_worm_part.animation.json");
    }

    @Override
    public void setCustomAnimations(BloodMoonWormPartEntity animatable, long instanceId,
            AnimationState<BloodMoonWormPartEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        CoreGeoBone bone = getAnimationProcessor().getBone("bone");
        if (bone != null) {
            float partialTick = animationState.getPartialTick();
            // 使用实体的俯仰角
            float pitch = Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());
            // The pitch is negated before conversion, so a pitch of 30 degrees sets rotX to about
            // -0.524 radians.
            bone.setRotX((float) Math.toRadians(-pitch));
            // 只处理X轴，Y轴和Z轴归零
            bone.setRotY(0);
            bone.setRotZ(0);
        }
    }
}
