/*
 * Draws the spear block's baked model from its block entity, once per entry in the entity's spear
 * list, or once at a block-supplied offset when the list is empty. m_6922_ checks that the state
 * belongs to a SpearBlock, then chooses renderMainSpear or loops over renderSpear. Each of those
 * pushes the pose stack, translates, draws the model for the current state with an untinted
 * colour, and pops. The per-spear shift comes from each entry's integer offsets, laid along the x
 * or z axis depending on the block's facing.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.SpearBlockEntity;
import com.norlatix.lwwwwmod.blocks.SpearBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SpearBlockRenderer implements BlockEntityRenderer<SpearBlockEntity> {

    /**
     * Taken from the provider context once and used for every model lookup and draw.
     */
    private final BlockRenderDispatcher blockRenderer;

    public SpearBlockRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.m_173584_();
    }

    @Override
    public void m_6922_(SpearBlockEntity blockEntity, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        BlockState blockState = blockEntity.m_58900_();
        // Both draw paths need a SpearBlock, so other states draw nothing.
        if (!(blockState.m_60734_() instanceof SpearBlock)) {
            return;
        }

        List<SpearBlockEntity.SpearData> spears = blockEntity.getSpears();

        // An empty list still draws one spear, positioned by the block's own render offset instead
        // of per-entry offsets.
        if (spears.isEmpty()) {
            renderMainSpear(blockState, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }

        for (int i = 0; i < spears.size(); i++) {
            SpearBlockEntity.SpearData spear = spears.get(i);
            renderSpear(blockState, spear, i == 0, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }

    private void renderMainSpear(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
                                 int packedLight, int packedOverlay) {
        if (!(state.m_60734_() instanceof SpearBlock spearBlock)) {
            return;
        }

        poseStack.m_85836_();

        // Comes from the block for this state and is applied as a plain translation before
        // drawing.
        Vec3 offset = spearBlock.getRenderOffset(state);

        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

        BakedModel model = blockRenderer.m_110910_(state);
        // Colour components of 1.0 keep the model's own colours; the incoming light and overlay
        // are passed straight through.
        blockRenderer.m_110937_().m_111067_(
                poseStack.m_85850_(),
                bufferSource.m_6299_(RenderType.m_110451_()),
                state,
                model,
                1.0f, 1.0f, 1.0f,
                packedLight,
                packedOverlay
        );

        poseStack.m_85849_();
    }

    private void renderSpear(BlockState state, SpearBlockEntity.SpearData spear, boolean isMain, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!(state.m_60734_() instanceof SpearBlock spearBlock)) {
            return;
        }

        poseStack.m_85836_();

        // Entry offsets are divided by 16 into pose-stack units, centred on 8 horizontally and 5
        // vertically.
        int offsetX = spear.getOffsetX();
        int offsetY = spear.getOffsetY();


        Direction facing = state.m_61143_(SpearBlock.f_54117_);

        double dx = 0, dy = 0, dz = 0;

        // North and south shift along x, east and west along z, and any other facing leaves the
        // spear unshifted; e.g. offsetX 12 and offsetY 9 give 0.25 sideways and 0.25 up.
        switch (facing) {
            case NORTH: // Z负方向
                dx = (offsetX - 8) / 16.0;
                dy = (offsetY - 5) / 16.0;
                dz = 0;
                break;
            case SOUTH: // Z正方向
                dx = (offsetX - 8) / 16.0;
                dy = (offsetY - 5) / 16.0;
                dz = 0;
                break;
            case EAST: // X正方向
                dx = 0;
                dy = (offsetY - 5) / 16.0;
                dz = (offsetX - 8) / 16.0;
                break;
            case WEST: // X负方向
                dx = 0;
                dy = (offsetY - 5) / 16.0;
                dz = (offsetX - 8) / 16.0;
                break;
            default:
                break;
        }


        // Unlike renderMainSpear, the block's render offset is not added here; only this entry's
        // shift applies.
        poseStack.m_85837_(dx, dy, dz);


        BakedModel model = blockRenderer.m_110910_(state);
        blockRenderer.m_110937_().m_111067_(
                poseStack.m_85850_(),
                bufferSource.m_6299_(RenderType.m_110451_()),
                state,
                model,
                1.0f, 1.0f, 1.0f,
                packedLight,
                packedOverlay
        );

        poseStack.m_85849_();
    }

    @Override
    public boolean m_5932_(SpearBlockEntity blockEntity) {
        return true;
    }
}
