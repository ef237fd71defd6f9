/*
 * Supplies the neon gene assembly's GeckoLib resources and, after each animation pass, turns the
 * bone named head toward the entity's look direction. Yaw is the head yaw minus the body yaw;
 * pitch comes from m_14179_ of f_19860_ and m_146909_(). Each is passed through m_14036_ with ±45,
 * negated, converted to radians and added to the animated X or Y rotation. No state is kept
 * between frames, so the head follows the look direction at once, with no easing.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.NeonGeneAssemblyEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class NeonGeneAssemblyModel extends GeoModel<NeonGeneAssemblyEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("lwwwwmod", "geo/entity/neon_gene_assembly.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_gene_assembly.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("lwwwwmod", "animations/neon_gene_assembly.animation.json");

    @Override
    public ResourceLocation getModelResource(NeonGeneAssemblyEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NeonGeneAssemblyEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(NeonGeneAssemblyEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(NeonGeneAssemblyEntity animatable, long instanceId, AnimationState<NeonGeneAssemblyEntity> animationState) {
        // Must run first so the head offset is added to this frame's animated rotation and is not
        // overwritten by it.
        super.setCustomAnimations(animatable, instanceId, animationState);
        handleHeadRotation(animatable, animationState);
    }

    /**
     * 处理头部旋转
     */
    private void handleHeadRotation(NeonGeneAssemblyEntity animatable, AnimationState<NeonGeneAssemblyEntity> animationState) {
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");
        if (head != null) {
            float headYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20886_, animatable.m_6080_());
            float bodyYaw = Mth.m_14179_(animationState.getPartialTick(), animatable.f_20884_, animatable.f_20883_);
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);

            float headPitch = Mth.m_14179_(animationState.getPartialTick(), animatable.f_19860_, animatable.m_146909_());

            yawOffset = Mth.m_14036_(yawOffset, -45f, 45f);
            headPitch = Mth.m_14036_(headPitch, -45f, 45f);

            // Negated pitch goes on X, so a pitch of 20 degrees adds about -0.349 rad; Z keeps its
            // animated value.
            head.setRotX(head.getRotX() + (float) Math.toRadians(-headPitch));
            head.setRotY(head.getRotY() + (float) Math.toRadians(-yawOffset));
        }
    }
}
