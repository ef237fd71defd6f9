/*
 * Draws a glow overlay for NeonGridSteelBlockEntity only while its block is a NeonGridSteelBlock
 * with LIT set, taking the texture from that block. renderGlowCube builds a cube slightly larger
 * than the block from six calls to face, each of which emits four vertices through vertex with
 * white color, a constant overlay and a fixed light of 0xF000F0. GlowingMemoryBlockRenderer calls
 * renderGlowCube too, so changes to it affect both renderers.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.NeonGridSteelBlockEntity;
import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the tint's glow texture over the whole block at full light while the block is LIT.
 */
public class NeonGridSteelRenderer implements BlockEntityRenderer<NeonGridSteelBlockEntity> {
    /**
     * The overlay cube sticks out this far on every side so it does not z-fight with the block.
     */
    private static final float INFLATE = 0.002F;

    public NeonGridSteelRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(NeonGridSteelBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.m_58900_();
        // The pattern binds block only when the state's block is a NeonGridSteelBlock; any other
        // block, or LIT being false, returns before anything is drawn.
        if (!(state.m_60734_() instanceof NeonGridSteelBlock block) || !state.m_61143_(NeonGridSteelBlock.LIT)) {
            return;
        }
        renderGlowCube(poseStack, bufferSource, block.getGlowTexture());
    }

    /**
     * Package-private and static so GlowingMemoryBlockRenderer can call it with its own texture;
     * it reads only the current pose from poseStack.
     */
    static void renderGlowCube(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation texture) {
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        // With INFLATE = 0.002 each face runs from -0.002 to 1.002, spanning 1.004 block units.
        float lo = -INFLATE, hi = 1.0F + INFLATE;
        // 六个面：下、上、北、南、西、东
        face(consumer, pose, lo, lo, lo, hi, lo, lo, hi, lo, hi, lo, lo, hi, 0, -1, 0);
        // Each face call gives four corners in order, then the face normal; the bottom face above
        // runs (lo,lo,lo), (hi,lo,lo), (hi,lo,hi), (lo,lo,hi) with normal (0,-1,0), and the corner
        // order sets the winding and where the texture's corners land.
        face(consumer, pose, lo, hi, hi, hi, hi, hi, hi, hi, lo, lo, hi, lo, 0, 1, 0);
        face(consumer, pose, hi, hi, lo, hi, lo, lo, lo, lo, lo, lo, hi, lo, 0, 0, -1);
        face(consumer, pose, lo, hi, hi, lo, lo, hi, hi, lo, hi, hi, hi, hi, 0, 0, 1);
        face(consumer, pose, lo, hi, lo, lo, lo, lo, lo, lo, hi, lo, hi, hi, -1, 0, 0);
        face(consumer, pose, hi, hi, hi, hi, lo, hi, hi, lo, lo, hi, hi, lo, 1, 0, 0);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float nx, float ny, float nz) {
        // Corners map to UVs (0,0), (0,1), (1,1), (1,0) in call order, so the whole texture is
        // stretched once across each face.
        vertex(consumer, pose, x1, y1, z1, 0.0F, 0.0F, nx, ny, nz);
        vertex(consumer, pose, x2, y2, z2, 0.0F, 1.0F, nx, ny, nz);
        vertex(consumer, pose, x3, y3, z3, 1.0F, 1.0F, nx, ny, nz);
        vertex(consumer, pose, x4, y4, z4, 1.0F, 0.0F, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Each vertex gets white at full alpha, OverlayTexture.f_118083_ and light 0xF000F0; the
        // position goes through the pose's m_252922_ and the normal through its m_252943_, and
        // m_5752_ ends the vertex.
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
