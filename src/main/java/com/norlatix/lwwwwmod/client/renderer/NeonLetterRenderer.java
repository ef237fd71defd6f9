/*
 * Renders NeonLetterEntity with NeonLetterModel, scaling the whole model by the entity's growth
 * level and replacing the light value with 0xF000F0 while the entity shows its attraction effect.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonLetterModel;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 霓虹信件渲染器：体型随成长等级增大，吸引生物时以满亮度显示
 */
public class NeonLetterRenderer extends GeoEntityRenderer<NeonLetterEntity> {

    public NeonLetterRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonLetterModel());
    }

    @Override
    public void m_7392_(NeonLetterEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // 成长等级 1..3 对应 1.0、1.2、1.4 倍；无亲和力时为 0，按 1 级绘制
        float scale = 1.0F + 0.2F * Math.max(0, entity.getActualGrowthLevelForRender() - 1);
        // The replaced light reaches only this entity's own render call; without the effect
        // packedLight passes through unchanged.
        int light = entity.isShowingAttractionEffect() ? 0xF000F0 : packedLight;
        // The super call sits between m_85836_ and m_85849_ with the scale applied inside them;
        // the formula has no upper cap, so a level of 5 would give 1.8.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, light);
        poseStack.m_85849_();
    }
}
