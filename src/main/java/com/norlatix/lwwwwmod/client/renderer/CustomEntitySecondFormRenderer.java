/*
 * Renders the second form with Model41CS.SecondFormModel. The inherited GeckoLib render draws the
 * model first. A reRender pass then draws the same baked model with the glow texture at half tint.
 * This matches the clone renderer except for the model class.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.Model41CS;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondForm;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CustomEntitySecondFormRenderer extends GeoEntityRenderer<CustomEntitySecondForm> {
    
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/41cs_guang.png");
    
    public CustomEntitySecondFormRenderer(EntityRendererProvider.Context context) {
        super(context, new Model41CS.SecondFormModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CustomEntitySecondForm entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The parent's full render has to finish first, so the glow pass draws over a completed
        // model.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // 获取模型位置
        ResourceLocation modelLocation = this.getGeoModel().getModelResource(entity);
        // The location and baked model come from the same GeoModel the constructor set, so the
        // glow pass uses the same geometry as the base pass.
        BakedGeoModel bakedModel = this.getGeoModel().getBakedModel(modelLocation);
        
        // 渲染发光效果
        RenderType renderType = RenderType.m_110488_(GLOW_TEXTURE);
        VertexConsumer glowBuffer = bufferSource.m_6299_(renderType);
        
        // A colour tint of 0.5 on each channel dims the glow texture while keeping it fully
        // opaque. The caller's light value is passed through unchanged.
        this.reRender(bakedModel, poseStack, bufferSource, entity, renderType, glowBuffer, partialTick, packedLight, OverlayTexture.f_118083_, 0.5F, 0.5F, 0.5F, 1.0F);
    }
}
