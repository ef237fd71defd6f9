/*
 * Renders the gene assembly entity with a fixed base texture and a second, full-brightness pass
 * that redraws the whole model with GLOW_TEXTURE. The base texture comes from m_5478_, and
 * getTextureLocation forwards to it. The glow layer brackets its draw with m_85836_/m_85849_ on
 * the pose stack and with m_110185_/m_110188_ on the base render type. It opens both pairs before
 * reRender and closes them after it in reverse order.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonGeneAssemblyModel;
import com.norlatix.lwwwwmod.entity.NeonGeneAssemblyEntity;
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

public class NeonGeneAssemblyRenderer extends GeoEntityRenderer<NeonGeneAssemblyEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_gene_assembly.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_gene_assembly_2.png");

    public NeonGeneAssemblyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonGeneAssemblyModel());
        this.addRenderLayer(new NeonGeneAssemblyGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonGeneAssemblyEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(NeonGeneAssemblyEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public net.minecraft.client.renderer.RenderType getRenderType(NeonGeneAssemblyEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return net.minecraft.client.renderer.RenderType.m_110452_(texture);
    }

    /**
     * Not annotated as an override; the cast accepts only NeonGeneAssemblyEntity and throws
     * ClassCastException for any other GeoAnimatable.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return this.m_5478_((NeonGeneAssemblyEntity)animatable);
    }

    private static class NeonGeneAssemblyGlowLayer extends GeoRenderLayer<NeonGeneAssemblyEntity> {
        public NeonGeneAssemblyGlowLayer(GeoEntityRenderer<NeonGeneAssemblyEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, NeonGeneAssemblyEntity animatable, BakedGeoModel bakedModel, 
                          net.minecraft.client.renderer.RenderType renderType, MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Replaces the world packedLight for this pass. 0xF000F0 holds 0xF0 (240, which is
            // level 15 shifted left by 4) in both the block-light low half and the sky-light high
            // half, so surrounding light does not dim the glow.
            int fullbright = 0xF000F0; // 满亮度，发光效果
            
            ResourceLocation glowTexture = GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            
            // 标准发光渲染方式
            poseStack.m_85836_();
            // m_110185_ is called on renderType, the base pass's type, not on glowRenderType;
            // m_110188_ below is its matching call and must stay after reRender.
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
            
            // 清理管线状态
            renderType.m_110188_();
            // Pops in reverse order of the push above; dropping either half of the pair would
            // leave the pose stack unbalanced for later layers.
            poseStack.m_85849_();
        }
    }
}
