/*
 * Gives GeckoLib the cloth block's geometry, texture and animation, then turns the model to the
 * block's stored facing. After the superclass animation pass, setCustomAnimations finds the bone
 * named bone. When the block state carries ClothBlock.ROTATION, it sets that bone's Y rotation
 * from the value and zeroes X and Z.
 */
package com.norlatix.lwwwwmod.client.model.block;

import com.norlatix.lwwwwmod.blockentity.ClothBlockEntity;
import com.norlatix.lwwwwmod.blocks.ClothBlock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ClothModel extends GeoModel<ClothBlockEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation(
            "lwwwwmod",
            "geo/block/cloth.geo.json"
    );

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lwwwwmod",
            "textures/block/cloth.png"
    );

    private static final ResourceLocation ANIMATION = new ResourceLocation(
            "lwwwwmod",
            "animations/block/cloth.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(ClothBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ClothBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ClothBlockEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(ClothBlockEntity animatable, long instanceId, AnimationState<ClothBlockEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Without a bone by that name, the block renders with only its animated pose.
        CoreGeoBone bone = this.getAnimationProcessor().getBone("bone");
        if (bone == null) {
            return;
        }

        BlockState state = animatable.m_58900_();
        // A state without the ROTATION property leaves the bone as the animation set it.
        if (state.m_61138_(ClothBlock.ROTATION)) {
            int rotation = state.m_61143_(ClothBlock.ROTATION);
            // 支持16个方向，每个方向 22.5 度 (360 / 16 = 22.5)
            float angleDeg = rotation * 22.5f;
            // For example, a rotation value of 4 gives 90 degrees, about 1.571 radians, and 15
            // gives 337.5 degrees.
            float angleRad = (float) Math.toRadians(angleDeg);
            
            bone.setRotY(angleRad);
            // Zeroing X and Z discards any rotation the animation file set on those axes for this
            // bone.
            bone.setRotX(0);
            bone.setRotZ(0);
        }
    }
}
