/*
 * Renders CustomEntityClone through GeoEntityRenderer with the CloneModel variant of Model41CS,
 * then submits the same baked model a second time with a fixed glow texture. The second pass is
 * tinted either by the entity's own glow color or by a flat 0.5 gray.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.Model41CS;
import com.norlatix.lwwwwmod.entity.CustomEntityClone;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CustomEntityCloneRenderer extends GeoEntityRenderer<CustomEntityClone> {

    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/41cs_guang.png");

    /**
     * Uses the CloneModel variant of Model41CS.
     */
    public CustomEntityCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new Model41CS.CloneModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CustomEntityClone entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // The baked model comes from the same GeoModel and resource the normal pass used, so the
        // glow pass follows the same geometry, and it is submitted after super.m_7392_ has
        // finished.
        ResourceLocation modelLocation = this.getGeoModel().getModelResource(entity);
        BakedGeoModel bakedModel = this.getGeoModel().getBakedModel(modelLocation);

        RenderType renderType = RenderType.m_110488_(GLOW_TEXTURE);
        VertexConsumer glowBuffer = bufferSource.m_6299_(renderType);

        // 有自定义发光颜色时（如被激怒的克隆体）用它染色，否则与第二形态克隆体一样减半
        Vector3f color = entity.lwmod$hasCustomGlowColor() ? entity.lwmod$getGlowColor() : new Vector3f(0.5F, 0.5F, 0.5F);
        // Alpha is fixed at 1.0 and the overlay at OverlayTexture.f_118083_; the chosen color only
        // sets the three tint channels, and packedLight is passed through unchanged.
        this.reRender(bakedModel, poseStack, bufferSource, entity, renderType, glowBuffer, partialTick, packedLight, OverlayTexture.f_118083_, color.x, color.y, color.z, 1.0F);
    }
}
