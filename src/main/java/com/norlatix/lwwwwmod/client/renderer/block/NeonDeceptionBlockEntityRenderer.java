/*
 * Block entity renderer that hands each neon deception block entity to
 * NeonDeceptionBlockRenderer.renderCustomBlock, passing its state, position and level along with
 * the pose stack and buffers; the light and overlay values it receives are not forwarded.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.NeonDeceptionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class NeonDeceptionBlockEntityRenderer implements BlockEntityRenderer<NeonDeceptionBlockEntity> {

    public NeonDeceptionBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(NeonDeceptionBlockEntity blockEntity, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource,
                        int packedLight, int packedOverlay) {

        // Stops before drawing when the value later passed as the level is null.
        if (blockEntity.m_58904_() == null) return;

        NeonDeceptionBlockRenderer.renderCustomBlock(
                blockEntity.m_58900_(),
                blockEntity.m_58899_(),
                blockEntity.m_58904_(),
                poseStack,
                bufferSource
        );
    }

    @Override
    public boolean m_5932_(NeonDeceptionBlockEntity blockEntity) {
        // Returns true for every block entity, whatever its state.
        return true;
    }
}
