/*
 * Renders DreamEaterEntity with DreamEaterModel and overrides the render type and color only while
 * the entity reports shadow state; at all other times both defer to GeoEntityRenderer.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.DreamEaterModel;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 夢食者渲染器：影状态（真实血量耗尽）时画成半透明的黑影
 */
public class DreamEaterRenderer extends GeoEntityRenderer<DreamEaterEntity> {

    public DreamEaterRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DreamEaterModel());
    }

    @Override
    public RenderType getRenderType(DreamEaterEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Both overrides test isShadowState(), so the m_110473_ render type and the black color
        // with alpha 0.5 always switch on and off together.
        if (animatable.isShadowState()) {
            return RenderType.m_110473_(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public Color getRenderColor(DreamEaterEntity animatable, float partialTick, int packedLight) {
        if (animatable.isShadowState()) {
            return Color.ofRGBA(0.0F, 0.0F, 0.0F, 0.5F);
        }
        return super.getRenderColor(animatable, partialTick, packedLight);
    }
}
