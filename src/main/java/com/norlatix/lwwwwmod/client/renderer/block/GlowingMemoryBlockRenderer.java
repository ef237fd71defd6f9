/*
 * Draws a fixed glow texture over GlowingMemoryBlockEntity on every render call by handing it to
 * NeonGridSteelRenderer.renderGlowCube, which builds the inflated cube and fixes its light and
 * color.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.GlowingMemoryBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the block's glow texture over it at full light, the same overlay NeonGridSteelRenderer
 * uses for a lit block.
 */
public class GlowingMemoryBlockRenderer implements BlockEntityRenderer<GlowingMemoryBlockEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/glowing_memory_block_2.png");

    public GlowingMemoryBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(GlowingMemoryBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Unlike NeonGridSteelRenderer.m_6922_, no block state is checked, and partialTick,
        // packedLight and packedOverlay go unused, so the texture is drawn on every call.
        NeonGridSteelRenderer.renderGlowCube(poseStack, bufferSource, GLOW_TEXTURE);
    }
}
