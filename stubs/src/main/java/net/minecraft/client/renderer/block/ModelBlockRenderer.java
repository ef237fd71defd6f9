// Stand-in for Minecraft's ModelBlockRenderer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Both methods are empty and emit no vertices, unlike the game, which renders the model's quads.
 */
public class ModelBlockRenderer {
    public void m_234379_(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                          VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay) {
    }

    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                          float red, float green, float blue, int packedLight, int packedOverlay) {
    }
}
