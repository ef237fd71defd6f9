/*
 * Draws the entity 1.3 times larger than its model geometry, with the fixed TEXTURE for the base
 * pass. A layer then redraws the default model with GLOW_TEXTURE at fullbright light.
 * getRenderType is not overridden, so the base render type is whatever the inherited renderer
 * picks for TEXTURE. Scaling is confined to the render override by a matched pair of pose-stack
 * calls, so it cannot carry over into other entities drawn with the same stack.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonRevengeModel;
import com.norlatix.lwwwwmod.entity.NeonRevengeEntity;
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

public class NeonRevengeRenderer extends GeoEntityRenderer<NeonRevengeEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_help_2.png");
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_help.png");
    
    public NeonRevengeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonRevengeModel());
        // Added once per renderer, so the glow pass accompanies every render of the base model.
        this.addRenderLayer(new NeonRevengeGlowLayer(this));
    }
    
    @Override
    public ResourceLocation m_5478_(NeonRevengeEntity entity) {
        return TEXTURE;
    }
    
    @Override
    public void m_7392_(NeonRevengeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Paired with the call after super. Without the closing call, the 1.3 scale would remain
        // on the shared stack and enlarge whatever is drawn next.
        poseStack.m_85836_();
        // 放大模型（放大1.3倍）
        poseStack.m_85841_(1.3F, 1.3F, 1.3F);
        // The scale is already applied when this runs, so every vertex super emits through this
        // stack is multiplied: a part two units tall in the model comes out 2.6 units tall.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
    
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast throws ClassCastException for an animatable that is not a NeonRevengeEntity.
        return m_5478_((NeonRevengeEntity) animatable);
    }
    
    /**
     * Glow layer for Neon Revenge - renders full bright glow texture
     */
    private static class NeonRevengeGlowLayer extends GeoRenderLayer<NeonRevengeEntity> {
        public NeonRevengeGlowLayer(GeoEntityRenderer<NeonRevengeEntity> renderer) {
            super(renderer);
        }
        
        /**
         * Ignores the incoming bakedModel, buffer and packedLight, replacing them with the default
         * baked model, a buffer for the glow type and fullbright light.
         */
        @Override
        public void render(PoseStack poseStack, NeonRevengeEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick,
                           int packedLight, int packedOverlay) {
            // Use full bright lighting for glow effect
            int fullbright = 0xF000F0;
            
            // Use translucent render type for glow texture
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            
            // Re-render model with glow texture and full bright
            this.getRenderer().reRender(
                getDefaultBakedModel(animatable),
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f // white color, full alpha
            );
        }
    }
}
