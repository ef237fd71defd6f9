/*
 * Draws the wayfarer in up to three passes over the same GeckoLib model, all from its own m_7392_
 * override. The first is a base pass faded by the entity's base alpha. A glow pass and then a
 * translucent pass follow, and both are switched by shouldRenderGlowLayers. The entity alone
 * decides the fade and the switch. The renderer keeps no state beyond the two fixed extra textures
 * and the shadow radius set in the constructor.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.WayfarerModel;
import com.norlatix.lwwwwmod.entity.WayfarerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WayfarerRenderer extends GeoEntityRenderer<WayfarerEntity> {
    
    /**
     * Both textures are fixed for every entity; only the base pass follows the entity, through
     * m_5478_.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wayfarer_2.png");
    private static final ResourceLocation TRANSLUCENT_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/wayfarer_3.png");

    
    public WayfarerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WayfarerModel());
        
        // Shadow radius
        this.f_114477_ = 2.0F;
    }
    
    /**
     * super.m_7392_ is not called, so everything this method draws comes from the actuallyRender
     * calls below.
     */
    @Override
    public void m_7392_(WayfarerEntity entity, float entityYaw, float partialTick, 
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        // Check if we should render glow layers
        float baseAlpha = entity.getBaseLayerAlpha();
        // Both values are read once before any pass, so all three passes in a frame see the same
        // entity state.
        boolean shouldRenderGlowLayers = entity.shouldRenderGlowLayers();
        
        // Base layer (primary texture) - always render if alpha > 0
        if (baseAlpha > 0) {
            ResourceLocation baseTexture = m_5478_(entity); // Use default texture method
            // This is the same factory that getRenderType returns, so the base pass matches the
            // render type the override reports.
            RenderType baseRenderType = RenderType.m_110458_(baseTexture);
            VertexConsumer baseBuffer = bufferSource.m_6299_(baseRenderType);
            
            // Render with baseAlpha
            actuallyRender(poseStack, entity, this.model.getBakedModel(this.model.getModelResource(entity)), baseRenderType, 
                          bufferSource, baseBuffer, false, partialTick, packedLight, 
                          OverlayTexture.f_118083_, 1, 1, 1, baseAlpha);
        }
        
        // Glow layers - only render if the entity allows it
        ResourceLocation modelLocation = this.model.getModelResource(entity);
        // The lookup runs whether or not the base pass did, and its result is shared by both glow
        // passes.
        BakedGeoModel model = this.model.getBakedModel(modelLocation);
        
        if (shouldRenderGlowLayers) {
            // Layer 2: Glow texture
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);
            
            actuallyRender(poseStack, entity, model, glowRenderType, 
                          bufferSource, glowBuffer, false, partialTick, packedLight,
                          OverlayTexture.f_118083_, 1, 1, 1, 1.0f);
        }
        
        // The second block with the same condition keeps the translucent pass after the glow pass,
        // so it is drawn on top within the frame.
        if (shouldRenderGlowLayers) {
            // Layer 3: Translucent texture
            RenderType translucentRenderType = RenderType.m_110473_(TRANSLUCENT_TEXTURE);
            VertexConsumer translucentBuffer = bufferSource.m_6299_(translucentRenderType);
            
            // This pass uses a fixed light value instead of packedLight. 0x00F000F0 sets 0xF0 in
            // both the upper 16 bits and the lower 16 bits. Opacity is 0.8.
            int fullBrightness = 0x00F000F0; // Full bright for glow effect
            // The glow pass above keeps packedLight and full opacity, while this pass swaps in the
            // fixed light and lowers alpha to 0.8.
            actuallyRender(poseStack, entity, model, translucentRenderType, 
                          bufferSource, translucentBuffer, false, partialTick, fullBrightness,
                          OverlayTexture.f_118083_, 1, 1, 1, 0.8f);
        }
    }
    
    /**
     * The texture argument is wrapped in the same factory that the base pass calls directly.
     */
    @Override
    public RenderType getRenderType(WayfarerEntity animatable, ResourceLocation texture, 
                                   MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }
}
