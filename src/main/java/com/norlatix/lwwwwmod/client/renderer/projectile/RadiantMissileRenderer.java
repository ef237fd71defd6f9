/*
 * Draws RadiantMissileEntity through GeoEntityRenderer with a RadiantMissileModel. m_114508_ and
 * m_6086_ both return 15 whatever the entity or position. getRenderColor keeps the tint white
 * while taking its alpha from the entity on each frame.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.RadiantMissileModel;
import com.norlatix.lwwwwmod.entity.projectile.RadiantMissileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 曜日导弹渲染器
 */
public class RadiantMissileRenderer extends GeoEntityRenderer<RadiantMissileEntity> {

    public RadiantMissileRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new RadiantMissileModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public RenderType getRenderType(RadiantMissileEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110470_(texture);
    }

    @Override
    protected int m_114508_(RadiantMissileEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    protected int m_6086_(RadiantMissileEntity entity, BlockPos pos) {
        return 15;
    }

    /**
     * Only alpha varies: red, green and blue are fixed at 1.0, and the entity's
     * getRenderAlpha(partialTick) supplies the fourth channel, so the entity decides how
     * see-through the missile looks.
     */
    @Override
    public Color getRenderColor(RadiantMissileEntity animatable, float partialTick, int packedLight) {
        return Color.ofRGBA(1.0f, 1.0f, 1.0f, animatable.getRenderAlpha(partialTick));
    }
}
