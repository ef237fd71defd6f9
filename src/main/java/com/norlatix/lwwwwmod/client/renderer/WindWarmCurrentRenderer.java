/*
 * Draws the wind warm current the same way as the wind turtle renderer, with one fixed main
 * texture and a glow layer added in the constructor. m_5478_ and getRenderType supply the main
 * texture and render type. The layer redraws the default baked model with wind_warm_current_2.png
 * under a fixed light value and full colour, inside paired m_85836_/m_85849_ and
 * m_110185_/m_110188_ calls.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.WindWarmCurrentModel;
import com.norlatix.lwwwwmod.entity.WindWarmCurrentEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WindWarmCurrentRenderer extends GeoEntityRenderer<WindWarmCurrentEntity> {
    
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wind_warm_current.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wind_warm_current_2.png");
    
    public WindWarmCurrentRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WindWarmCurrentModel());
        
        // Add glow layer
        this.addRenderLayer(new WindWarmCurrentGlowLayer(this));
    }
    
    @Override
    public ResourceLocation m_5478_(WindWarmCurrentEntity entity) {
        // Every entity gets this texture, since the entity argument is never read.
        return TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(WindWarmCurrentEntity animatable, ResourceLocation texture, 
                                   MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is wrapped in m_110452_; the glow layer uses m_110488_ for its own
        // texture instead.
        return RenderType.m_110452_(texture);
    }
    
    /**
     * Glow layer renderer for wind warm current
     */
    private static class WindWarmCurrentGlowLayer extends GeoRenderLayer<WindWarmCurrentEntity> {
        
        public WindWarmCurrentGlowLayer(GeoEntityRenderer<WindWarmCurrentEntity> renderer) {
            super(renderer);
        }
        
        /**
         * The bakedModel and buffer arguments go unread. The glow draw takes
         * getDefaultBakedModel(animatable) and a fresh buffer from bufferSource for
         * glowRenderType, keeps packedOverlay, and swaps packedLight for fullbright.
         */
        @Override
        public void render(PoseStack poseStack, WindWarmCurrentEntity animatable, BakedGeoModel bakedModel, 
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // Use custom render type for glow effect
            int fullbright = 0xF000F0; // Full brightness
            
            // Create glow render type
            RenderType glowRenderType = net.minecraft.client.renderer.RenderType.m_110488_(GLOW_TEXTURE);
            
            // This pairs with m_85849_ at the end, and m_110185_ pairs with m_110188_; the
            // reRender call must stay inside both pairs, in this order.
            poseStack.m_85836_();
            
            // Set up render state
            renderType.m_110185_();
            
            // Render glow model
            this.getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, 
                                       glowRenderType, bufferSource.m_6299_(glowRenderType), 
                                       partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
            
            // This closes the pair opened on the incoming renderType, before the pose stack
            // bracket closes.
            renderType.m_110188_();
            
            poseStack.m_85849_();
        }
    }
}
