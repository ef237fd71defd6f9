/*
 * Draws the entity with the fixed TEXTURE through the render type built by m_110458_, then a
 * registered layer redraws the default model with GLOW_TEXTURE at fullbright light. No render
 * method is overridden, so pose handling and the order of the passes come from the parent
 * renderer. getTextureLocation casts and hands off to m_5478_, which ignores the entity and
 * returns the same texture for every instance.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonPainterModel;
import com.norlatix.lwwwwmod.entity.NeonPainterEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonPainterRenderer extends GeoEntityRenderer<NeonPainterEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_painter.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_painter_2.png");

    public NeonPainterRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonPainterModel());
        // Registered once per renderer, so every draw of the base model is followed by the glow
        // pass.
        this.addRenderLayer(new NeonPainterGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonPainterEntity entity) {
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(NeonPainterEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Receives the texture resolved for the base pass, which is TEXTURE.
        return RenderType.m_110458_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Throws ClassCastException when the animatable is not a NeonPainterEntity.
        return m_5478_((NeonPainterEntity) animatable);
    }
    
    /**
     * Glow layer for Neon Painter to override baked model textures with our custom texture
     */
    private static class NeonPainterGlowLayer extends GeoRenderLayer<NeonPainterEntity> {
        public NeonPainterGlowLayer(GeoEntityRenderer<NeonPainterEntity> renderer) {
            super(renderer);
        }

        /**
         * The bakedModel, buffer and packedLight parameters are not used: the geometry, output
         * buffer and light are all supplied afresh below.
         */
        @Override
        public void render(PoseStack poseStack, NeonPainterEntity animatable, BakedGeoModel bakedModel, 
                           RenderType renderType, MultiBufferSource bufferSource, 
                           VertexConsumer buffer, float partialTick, 
                           int packedLight, int packedOverlay) {
            // 使用完全亮度渲染发光效果
            int fullbright = 0xF000F0;
            
            // 使用发光纹理
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            
            // 使用当前几何模型进行发光层渲染
            this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, 
                    glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay,
                    1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
