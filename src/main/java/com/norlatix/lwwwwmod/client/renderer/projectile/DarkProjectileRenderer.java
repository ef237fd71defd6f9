/*
 * Draws the dark projectile at 80% size through GeckoLib, then draws the same model again with a
 * glow texture. The render entry m_7392_ runs both passes inside one m_85836_/m_85849_ bracket, so
 * the scale applies to the base model and the glow alike. The base pass takes its render type from
 * getRenderType.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.DarkProjectileModel;
import com.norlatix.lwwwwmod.entity.projectile.DarkProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 黑暗飞弹渲染器
 */
public class DarkProjectileRenderer extends GeoEntityRenderer<DarkProjectileEntity> {
    
    // 发光纹理
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/dark_projectile_glow.png");

    /**
     * Sets the inherited f_114477_ to 0.1F, smaller than the 0.25F used by the bubble and cannon
     * ball renderers.
     */
    public DarkProjectileRenderer(EntityRendererProvider.Context context) {
        super(context, new DarkProjectileModel());
        this.f_114477_ = 0.1F; // 设置阴影大小
    }

    @Override
    public void m_7392_(DarkProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 缩放模型到更小的尺寸
        poseStack.m_85836_();
        // Scaling all three axes by 0.8 keeps the proportions: a part one block long is drawn 0.8
        // blocks long.
        float scale = 0.8F; // 缩小到80%
        poseStack.m_85841_(scale, scale, scale);
        
        // 渲染基础模型
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // 获取模型
        ResourceLocation modelLocation = this.getGeoModel().getModelResource(entity);
        // Looks up the baked model from this entity's model resource, because this method, unlike
        // a GeoRenderLayer, is not given one.
        BakedGeoModel bakedModel = this.getGeoModel().getBakedModel(modelLocation);
        
        // 渲染发光层
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);
        
        // Unlike the layer glows in this package, this pass keeps the entity's packedLight, so it
        // darkens with the world, and it uses OverlayTexture.f_118083_ instead of an overlay
        // passed in.
        this.reRender(bakedModel, poseStack, bufferSource, entity, glowRenderType, glowBuffer,
                partialTick, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        
        // Ends the bracket opened before the scale, after both passes, so the 0.8 scale does not
        // carry over to later rendering.
        poseStack.m_85849_();
    }

    /**
     * The base pass uses RenderType.m_110473_ with the model's texture; the glow pass builds its
     * own type and is unaffected.
     */
    @Override
    public RenderType getRenderType(DarkProjectileEntity animatable, ResourceLocation texture, 
                                     net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }
}
