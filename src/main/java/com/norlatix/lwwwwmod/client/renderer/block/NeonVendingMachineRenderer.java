/*
 * Draws the neon vending machine block entity through GeckoLib in two passes: the model's own
 * texture, then a layer that redraws the same model with a glow texture at packed light 0xF000F0,
 * used in place of the light the block receives. The layer keeps the renderer it was given and
 * calls its reRender with the frame's pose stack, partial tick and overlay. m_5932_ is overridden
 * to return true for every block entity without checking it.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.NeonVendingMachineBlockEntity;
import com.norlatix.lwwwwmod.client.model.block.NeonVendingMachineModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NeonVendingMachineRenderer extends GeoBlockRenderer<NeonVendingMachineBlockEntity> {

    /**
     * Read only by the glow layer; the base pass takes its texture from NeonVendingMachineModel.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/neon_vending_machine_2.png");

    public NeonVendingMachineRenderer(BlockEntityRendererProvider.Context context) {
        super(new NeonVendingMachineModel());
        // 使用 addRenderLayer 方法添加发光层
        this.addRenderLayer(new GlowLayer(this));
    }

    @Override
    public boolean m_5932_(NeonVendingMachineBlockEntity blockEntity) {
        // 即使方块在视野外也渲染此方块实体
        return true;
    }

    // 发光层
    private static class GlowLayer extends GeoRenderLayer<NeonVendingMachineBlockEntity> {
        public GlowLayer(GeoBlockRenderer<NeonVendingMachineBlockEntity> renderer) {
            super(renderer);
        }

        /**
         * The incoming renderType and buffer are set aside. A new render type built from
         * GLOW_TEXTURE, with a buffer fetched for it from bufferSource, is used instead, and the
         * model comes from getDefaultBakedModel rather than bakedModel, so the glow follows the
         * same geometry as the base pass.
         */
        @Override
        public void render(PoseStack poseStack, NeonVendingMachineBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 强制满亮度
            int fullbright = 0xF000F0;

            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);

            // 用发光纹理重新渲染模型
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
