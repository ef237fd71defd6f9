/*
 * Tells GeckoLib where the blood moon worm's geometry, texture and animation files are in the
 * lwwwwmod namespace. After the normal animation pass, it tilts the "head" bone about X. While the
 * worm moves, the tilt follows its motion vector; when it is still, the tilt uses a pitch taken
 * from the entity.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class BloodMoonWormModel extends GeoModel<BloodMoonWormEntity> {

    @Override
    public ResourceLocation getModelResource(BloodMoonWormEntity object) {
        return new ResourceLocation("lwwwwmod", "geo/entity/blood_moon_worm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BloodMoonWormEntity object) {
        return new ResourceLocation("lwwwwmod", "textures/entity/blood_moon_worm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BloodMoonWormEntity object) {
        return new ResourceLocation("lwwwwmod", "animations/blood_moon_worm.animation.json");
    }

    @Override
    public void setCustomAnimations(BloodMoonWormEntity animatable, long instanceId,
            AnimationState<BloodMoonWormEntity> animationState) {
        // The base pass runs first so the keyframed pose exists; setRotX below then replaces the
        // head's X rotation rather than adding to it.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Get the head bone to apply the custom pitch rotation
        CoreGeoBone headBone = getAnimationProcessor().getBone("head");
        // Without a bone named "head", the pose stays as animated.
        if (headBone != null) {
            // 获取部分tick，用于插值
            float partialTick = animationState.getPartialTick();

            // 计算所需的实体旋转
            Vec3 motion = animatable.m_20184_();
            // Example of the moving branch: f_82479_ = 0.3 and f_82481_ = 0.4 give a horizontal
            // length of 0.5, and with f_82480_ = 0.5 atan2 gives 45 degrees. Purely vertical
            // motion gives ±90 before the ±60 bounds are applied.
            float pitch = 0.0F; // 默认向前

            // 当虫子移动时，计算朝向运动方向的pitch角度
            if (motion.m_82556_() > 1.0E-4) {
                // 计算XZ平面上的速度向量长度(水平速度)
                double horizontalDistance = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);

                // 使用atan2计算俯仰角(节点朝运动方向旋转)
                pitch = (float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontalDistance));

                // 限制pitch的范围，防止过度旋转
                pitch = Mth.m_14036_(pitch, -60.0F, 60.0F);
            } else {
                // 当静止时使用实体默认朝向
                pitch = Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());
            }

            // 应用旋转，将角度转换为弧度，GeckoLib需要弧度
            headBone.setRotX((float) Math.toRadians(pitch));
        }
    }
}
