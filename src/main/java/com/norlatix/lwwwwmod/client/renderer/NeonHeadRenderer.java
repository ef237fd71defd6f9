/*
 * Renders the head entity with TEXTURE as its base and a layer that redraws the whole model with
 * GLOW_TEXTURE at full brightness. m_5478_ is the single source of the base texture:
 * getTextureLocation casts and forwards to it, and getRenderType builds the base type from the
 * texture handed in. The glow layer opens a pose push and m_110185_ on the base render type before
 * reRender, then closes them in reverse order afterwards.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonHeadModel;
import com.norlatix.lwwwwmod.entity.NeonHeadEntity;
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

public class NeonHeadRenderer extends GeoEntityRenderer<NeonHeadEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_head.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_head_2.png");
    public NeonHeadRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonHeadModel());
        this.addRenderLayer(new NeonHeadGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonHeadEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(NeonHeadEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public net.minecraft.client.renderer.RenderType getRenderType(NeonHeadEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return net.minecraft.client.renderer.RenderType.m_110452_(texture);
    }

    /**
     * The cast assumes a NeonHeadEntity; any other GeoAnimatable throws ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return this.m_5478_((NeonHeadEntity)animatable);
    }

    private static class NeonHeadGlowLayer extends GeoRenderLayer<NeonHeadEntity> {
        public NeonHeadGlowLayer(GeoEntityRenderer<NeonHeadEntity> renderer) {
            super(renderer);
        }
        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, NeonHeadEntity animatable, BakedGeoModel bakedModel, 
                          net.minecraft.client.renderer.RenderType renderType, MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Fixed packed light for the glow pass; the incoming packedLight is not used, so light
            // at the entity's position has no effect on this pass.
            int fullbright = 0xF000F0;
            ResourceLocation glowTexture = GLOW_TEXTURE;
            // The glow pass gets its own render type and, through bufferSource, its own vertex
            // consumer; the buffer parameter of the base pass is not written here.
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            poseStack.m_85836_();
            renderType.m_110185_();
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                1.0F, 1.0F, 1.0F, 1.0F
            );
            // Closes the m_110185_ call above and must stay after reRender; the pop that follows
            // undoes the push, so the stack depth matches what the caller handed in.
            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
