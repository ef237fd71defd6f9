/*
 * Points GeckoLib at the neon cradle's model, texture and animation, and after each animation pass
 * shows or hides three bones by the entity's current stage. A bone is hidden by scaling it to 0 on
 * all three axes and shown by scaling it to 1. The values are recomputed on every call, so a stage
 * that drops hides the bones again.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonCradleEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonCradleModel extends GeoModel<NeonCradleEntity> {
    @Override
    public ResourceLocation getModelResource(NeonCradleEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/entity/neon_cradle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NeonCradleEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/neon_cradle.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NeonCradleEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/neon_cradle.animation.json");
    }

    @Override
    public void setCustomAnimations(NeonCradleEntity animatable, long instanceId, AnimationState<NeonCradleEntity> animationState) {
        // Runs first so the stage-based scale overrides whatever scale the animation gave these
        // bones this frame.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // 获取当前阶段
        int currentStage = animatable.getCurrentStage();

        // 第二阶段及以上：bone7 可见
        // 第三阶段及以上：bone6 可见
        // 第四阶段及以上：bone5 可见

        CoreGeoBone bone7 = this.getAnimationProcessor().getBone("bone7");
        CoreGeoBone bone6 = this.getAnimationProcessor().getBone("bone6");
        CoreGeoBone bone5 = this.getAnimationProcessor().getBone("bone5");

        // A model without a bone of this name skips it; the other two are still handled.
        if (bone7 != null) {
            // 第二阶段及以上显示 bone7
            float scale7 = currentStage >= 1 ? 1.0f : 0.0f;
            bone7.setScaleX(scale7);
            bone7.setScaleY(scale7);
            bone7.setScaleZ(scale7);
        }

        if (bone6 != null) {
            // 第三阶段及以上显示 bone6
            float scale6 = currentStage >= 2 ? 1.0f : 0.0f;
            bone6.setScaleX(scale6);
            bone6.setScaleY(scale6);
            bone6.setScaleZ(scale6);
        }

        if (bone5 != null) {
            // 第四阶段及以上显示 bone5
            float scale5 = currentStage >= 3 ? 1.0f : 0.0f;
            bone5.setScaleX(scale5);
            bone5.setScaleY(scale5);
            bone5.setScaleZ(scale5);
        }
    }
}
