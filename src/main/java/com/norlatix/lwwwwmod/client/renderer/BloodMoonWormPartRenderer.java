/*
 * Renders the worm part entity through GeckoLib, using BloodMoonWormPartModel for geometry and one
 * fixed texture in the lwwwwmod namespace. It also replaces GeckoLib's default render type with
 * one built from the texture location it is handed. Apart from these two overrides, everything
 * comes from the parent renderer.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.BloodMoonWormPartModel;
import com.norlatix.lwwwwmod.entity.BloodMoonWormPartEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BloodMoonWormPartRenderer extends GeoEntityRenderer<BloodMoonWormPartEntity> {
    
    public BloodMoonWormPartRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BloodMoonWormPartModel());
    }
    
    /**
     * 获取实体的纹理位置
     * @param entity 实体
     * @return 纹理位置
     */
    @Override
    public ResourceLocation m_5478_(BloodMoonWormPartEntity entity) {
        // The entity argument is unused, so every part instance is drawn with this same texture
        // whatever its state.
        return new ResourceLocation("lwwwwmod", "textures/entity/blood_moon_worm_part.png");
    }
    
    /**
     * 获取渲染类型，强制使用透明度支持
     * @param animatable 动画对象
     * @param texture 纹理
     * @param bufferSource 缓冲源
     * @param partialTick 部分刻
     * @return 渲染类型
     */
    @Override
    public RenderType getRenderType(BloodMoonWormPartEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Only the texture argument decides the result; the entity, buffer source and partial tick
        // are ignored, so every part shares one render type per texture.
        return RenderType.m_110452_(texture);
    }
}
