/*
 * Renders the ghost entity with the GeckoLib defaults for its base pass and adds one layer that
 * redraws the whole model with GLOW_TEXTURE at full brightness. The glow render type comes from
 * m_234338_, and the draw runs without any pose-stack push or pop of its own.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonGhostModel;
import com.norlatix.lwwwwmod.entity.NeonGhostEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 晨曦残影实体渲染器
 */
public class NeonGhostRenderer extends GeoEntityRenderer<NeonGhostEntity> {
    /**
     * Only the glow texture is named here; no base texture is set in this class, so the base pass
     * uses whatever NeonGhostModel supplies.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_ghost_2.png");

    public NeonGhostRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonGhostModel());
        this.addRenderLayer(new NeonGhostGlowLayer(this));
    }

    private static class NeonGhostGlowLayer extends GeoRenderLayer<NeonGhostEntity> {
        public NeonGhostGlowLayer(GeoEntityRenderer<NeonGhostEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonGhostEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {
            int fullbright = 0xF000F0; // 高亮发光
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // Passes fullbright in place of packedLight, keeps packedOverlay, and uses a 1.0F tint
            // for each of red, green, blue and alpha.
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
        }
    }
}
