/*
 * Draws the entity through GeckoLib with the inherited base texture and render type, then a
 * registered layer redraws the default model with GLOW_TEXTURE at a fixed fullbright light.
 * m_5523_ turns off frustum culling, so the entity and its glow are drawn even when its bounds lie
 * outside the camera view.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonMemoryAggregationModel;
import com.norlatix.lwwwwmod.entity.NeonMemoryAggregationEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonMemoryAggregationRenderer extends GeoEntityRenderer<NeonMemoryAggregationEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_memory_aggregation_2.png");
    
    public NeonMemoryAggregationRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonMemoryAggregationModel());
        this.addRenderLayer(new NeonMemoryAggregationGlowLayer(this));
    }
    
    @Override
    public boolean m_5523_(NeonMemoryAggregationEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Returns true whatever frustum and camera coordinates are passed, so this check never
        // rejects the entity.
        return true;
    }
    
    /**
     * Glow layer for Neon Memory Aggregation
     */
    private static class NeonMemoryAggregationGlowLayer extends GeoRenderLayer<NeonMemoryAggregationEntity> {
        public NeonMemoryAggregationGlowLayer(GeoEntityRenderer<NeonMemoryAggregationEntity> renderer) {
            super(renderer);
        }
        
        @Override
        public void render(PoseStack poseStack, NeonMemoryAggregationEntity animatable, BakedGeoModel bakedModel, 
                           RenderType renderType, MultiBufferSource bufferSource, 
                           VertexConsumer buffer, float partialTick, 
                           int packedLight, int packedOverlay) {
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // Uses the default baked model instead of the bakedModel argument, a new buffer for
            // the glow type instead of the incoming one, and fullbright in place of packedLight.
            // The four 1.0f multipliers leave the glow texture's colours and alpha as stored.
            this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, 
                    glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay,
                    1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
