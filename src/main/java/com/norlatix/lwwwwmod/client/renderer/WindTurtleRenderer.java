/*
 * Draws the wind turtle with one fixed main texture and a glow layer registered in the
 * constructor. m_5478_ and getRenderType supply the main texture and render type. The layer then
 * redraws the default baked model with a second texture, fixed light and full colour, inside
 * paired m_85836_/m_85849_ and m_110185_/m_110188_ calls on the pose stack and the incoming render
 * type.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.WindTurtleModel;
import com.norlatix.lwwwwmod.entity.WindTurtleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WindTurtleRenderer extends GeoEntityRenderer<WindTurtleEntity> {
    
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wind_turtle.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wind_turtle_2.png");
    
    public WindTurtleRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WindTurtleModel());
        
        // Add glow layer
        this.addRenderLayer(new WindTurtleGlowLayer(this));
    }
    
    /**
     * The entity is ignored, so every wind turtle gets the same texture whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(WindTurtleEntity entity) {
        return TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(WindTurtleEntity animatable, ResourceLocation texture, 
                                   MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110452_(texture);
    }
    
    /**
     * Glow layer renderer for wind turtle
     */
    private static class WindTurtleGlowLayer extends GeoRenderLayer<WindTurtleEntity> {
        
        public WindTurtleGlowLayer(GeoEntityRenderer<WindTurtleEntity> renderer) {
            super(renderer);
        }
        
        /**
         * The model comes from getDefaultBakedModel(animatable) rather than the bakedModel
         * argument. The buffer is fetched from bufferSource for the glow render type,
         * packedOverlay passes through, and fullbright replaces packedLight.
         */
        @Override
        public void render(PoseStack poseStack, WindTurtleEntity animatable, BakedGeoModel bakedModel, 
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // Use custom render type for glow effect
            int fullbright = 0xF000F0; // Full brightness
            
            // Create render type for glow
            RenderType glowRenderType = net.minecraft.client.renderer.RenderType.m_110488_(GLOW_TEXTURE);
            
            // This opens the bracket that m_85849_ closes at the end; the reRender call sits
            // inside both this pair and the render type pair.
            poseStack.m_85836_();
            
            // Set up render state
            renderType.m_110185_();
            
            // Render glow model
            this.getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, 
                                       glowRenderType, bufferSource.m_6299_(glowRenderType), 
                                       partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
            
            // This is called on the same incoming renderType as m_110185_, closing that pair after
            // the glow draw and before the pose stack bracket ends.
            renderType.m_110188_();
            
            poseStack.m_85849_();
        }
    }
    
}
