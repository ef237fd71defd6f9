// Stand-in for Minecraft's BlockRenderDispatcher (not the real library): only the members lwwwwmod uses.
// No block models are baked: each state gets an empty model, and drawing does nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper shaper = new BlockModelShaper();
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockModelShaper m_110907_() {
        return shaper;
    }

    public BakedModel m_110910_(BlockState state) {
        return shaper.m_110893_(state);
    }

    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
    }
}
