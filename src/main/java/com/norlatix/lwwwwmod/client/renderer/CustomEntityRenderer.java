/*
 * Draws CustomEntity with Model41CS, then draws the same baked model a second time using a glow
 * texture. The full inherited GeckoLib render runs first. The glow pass then calls actuallyRender
 * directly on the pose stack as the parent left it, with white tint, full alpha, the caller's
 * light and the no-overlay value. The getRenderType and preRender overrides only forward to the
 * parent.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.Model41CS;
import com.norlatix.lwwwwmod.entity.CustomEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CustomEntityRenderer extends GeoEntityRenderer<CustomEntity> {

    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/41cs_guang.png");
    
    public CustomEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new Model41CS());
        this.f_114477_ = 0.7F;
    }

    @Override
    public RenderType getRenderType(CustomEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // 使用默认的实体渲染层，不应用偏移
        RenderType baseLayer = super.getRenderType(animatable, texture, bufferSource, partialTick);
        // The parent's render type is returned unchanged, so this override has no effect on the
        // result.
        return baseLayer;
    }
    
    @Override
    public void preRender(PoseStack poseStack, CustomEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void m_7392_(CustomEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The inherited render finishes before the glow pass starts, so the glow is drawn after,
        // and over, the normal model.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // 渲染发光层
        ResourceLocation modelLocation = this.model.getModelResource(entity);
        // Both the model location and the baked model come from the model field set in the
        // constructor, so the glow pass uses the same geometry as the base pass.
        BakedGeoModel model = this.model.getBakedModel(modelLocation);
        
        RenderType renderType = this.getRenderType(entity, modelLocation, bufferSource, partialTick);
        // Vertices for the second draw are written into the buffer for the glow texture's render
        // type, so that texture supplies the glow pass's image.
        VertexConsumer glowBuffer = bufferSource.m_6299_(RenderType.m_110488_(GLOW_TEXTURE));
        
        // The parent render has already finished, so this call runs with isReRender false and
        // takes no push or pop of its own.
        this.actuallyRender(poseStack, entity, model, renderType, bufferSource, glowBuffer, false, partialTick, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
