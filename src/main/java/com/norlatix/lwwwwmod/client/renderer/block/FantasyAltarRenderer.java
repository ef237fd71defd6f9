/*
 * Draws the fantasy altar block entity with GeckoLib from a FantasyAltarModel and adds one extra
 * layer that draws the model a second time with a separate glow texture. The renderer builds that
 * layer in its constructor. On every frame the layer re-renders the default baked model through
 * the parent renderer, using its own render type and a fixed light value.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.FantasyAltarBlockEntity;
import com.norlatix.lwwwwmod.client.model.block.FantasyAltarModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class FantasyAltarRenderer extends GeoBlockRenderer<FantasyAltarBlockEntity> {

    /**
     * Second texture, used only by the glow pass; the base pass keeps the texture the model
     * supplies.
     */
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/block/fantasy_altar_2.png");

    public FantasyAltarRenderer(BlockEntityRendererProvider.Context context) {
        super(new FantasyAltarModel());
        this.addRenderLayer(new FantasyAltarGlowLayer(this));
    }

    private static class FantasyAltarGlowLayer extends GeoRenderLayer<FantasyAltarBlockEntity> {

        public FantasyAltarGlowLayer(GeoBlockRenderer<FantasyAltarBlockEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, FantasyAltarBlockEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // Replaces the incoming packedLight in the glow pass, so that pass gets this fixed
            // light value rather than the light at the block.
            int fullbright = 15728880;

            RenderType glowRenderType = RenderType.m_234338_(FantasyAltarRenderer.GLOW_TEXTURE);

            // Ignores the renderType and buffer it was handed and opens its own buffer for the
            // glow render type; the four 1.0 values leave the texture colours and alpha unscaled.
            getRenderer().reRender(
                    getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowRenderType,
                    bufferSource.m_6299_(glowRenderType),
                    partialTick,
                    fullbright,
                    packedOverlay,
                    1.0f, 1.0f, 1.0f,
                    1.0f
            );
        }
    }
}
