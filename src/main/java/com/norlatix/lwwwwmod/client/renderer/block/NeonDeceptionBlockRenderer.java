/*
 * Draws a block's baked model with a transparency that depends on how far the local player is from
 * the block: fully opaque within 2 blocks, fading linearly to invisible at 7. renderCustomBlock
 * measures the distance and turns it into an alpha with calculateAlphaByDistance. It then wraps
 * the output buffer in TransparentVertexConsumer, which scales the alpha of integer vertex colours
 * before passing them on. The shared RANDOM is reused by every call.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class NeonDeceptionBlockRenderer {

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public static void renderCustomBlock(BlockState state, BlockPos pos, Level level,
                                         PoseStack poseStack, MultiBufferSource bufferSource) {

        // Both the player and the level are needed for the distance check, so nothing is drawn
        // when either is missing.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || level == null) return;

        Vec3 playerPos = player.m_20182_();
        Vec3 blockPos = Vec3.m_82512_(pos);
        double distance = playerPos.m_82554_(blockPos);

        float alpha = calculateAlphaByDistance(distance, 2.0, 7.0);

        // Skips the model work once the block would be near invisible; with the 2 to 7 range this
        // happens from about 6.95 blocks out.
        if (alpha <= 0.01f) {
            return;
        }

        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        BakedModel model = dispatcher.m_110910_(state);

        // Pushed here and popped after the draw, keeping the pose stack balanced for the caller.
        poseStack.m_85836_();

        VertexConsumer vertexConsumer = new TransparentVertexConsumer(
                bufferSource.m_6299_(RenderType.m_110466_()),
                alpha
        );

        dispatcher.m_110937_().m_234379_(
                level, model, state, pos, poseStack, vertexConsumer,
                true, RANDOM, state.m_60726_(pos), OverlayTexture.f_118083_
        );

        poseStack.m_85849_();
    }

    /**
     * Linear fade between the two distances: at or below minDistance it is 1, at or beyond
     * maxDistance it is 0, and e.g. 4.5 with 2 and 7 gives 1 - 2.5 / 5 = 0.5.
     */
    private static float calculateAlphaByDistance(double distance, double minDistance, double maxDistance) {
        if (distance <= minDistance) {
            return 1.0f;
        }
        if (distance >= maxDistance) {
            return 0.0f;
        }
        return (float) (1.0 - (distance - minDistance) / (maxDistance - minDistance));
    }

    /**
     * Forwards every call unchanged to the wrapped consumer except the two that take integer RGBA
     * colours, where alpha is multiplied by the fade factor.
     */
    private static class TransparentVertexConsumer implements VertexConsumer {
        private final VertexConsumer parent;
        private final float alpha;

        public TransparentVertexConsumer(VertexConsumer parent, float alpha) {
            this.parent = parent;
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return parent.m_5483_(x, y, z);
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // The cast truncates toward zero, so alpha 255 at a fade of 0.5 becomes 127 rather
            // than 128.
            return parent.m_6122_(r, g, b, (int) (a * alpha));
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return parent.m_7421_(u, v);
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return parent.m_7122_(u, v);
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return parent.m_7120_(u, v);
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return parent.m_5601_(x, y, z);
        }

        @Override
        public void m_5752_() {
            parent.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            // Applies the same alpha scaling as the other colour method, so this colour fades with
            // the rest.
            parent.m_7404_(r, g, b, (int) (a * alpha));
        }

        @Override
        public void m_141991_() {
            parent.m_141991_();
        }
    }
}
