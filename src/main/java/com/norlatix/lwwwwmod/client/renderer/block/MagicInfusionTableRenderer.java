/*
 * Draws the magic infusion table block entity through GeckoLib and adds one layer that draws the
 * same model again with a second texture. The layer uses packed light 0xF000F0 in place of the
 * light the block receives. It calls reRender on the renderer it was built with, passing the
 * current pose stack, partial tick and overlay, so the glow copy sits exactly over the base model.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.MagicInfusionTableBlockEntity;
import com.norlatix.lwwwwmod.client.model.block.MagicInfusionTableModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MagicInfusionTableRenderer extends GeoBlockRenderer<MagicInfusionTableBlockEntity> {

    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/magic_infusion_table_2.png");

    public MagicInfusionTableRenderer(BlockEntityRendererProvider.Context context) {
        super(new MagicInfusionTableModel());
        this.addRenderLayer(new GlowLayer(this));
    }

    private static class GlowLayer extends GeoRenderLayer<MagicInfusionTableBlockEntity> {
        public GlowLayer(GeoBlockRenderer<MagicInfusionTableBlockEntity> renderer) {
            super(renderer);
        }
        @Override
        public void render(PoseStack poseStack, MagicInfusionTableBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Builds its render type with m_110470_, where the other glow layers in these
            // renderers use m_234338_. The model comes from getDefaultBakedModel rather than the
            // bakedModel argument, and the colour factors are all 1.0.
            RenderType glowType = RenderType.m_110470_(GLOW_TEXTURE);
            this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowType, bufferSource.m_6299_(glowType), partialTick, 0xF000F0, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
