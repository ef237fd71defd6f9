/*
 * Draws the soul altar block entity through GeckoLib and adds one glow layer to it. The layer
 * redraws the model from getDefaultBakedModel with a second texture, a render type built from that
 * texture by m_234338_, and packed light 0xF000F0 in place of the block's own light. The pose
 * stack, partial tick and overlay come straight from the frame being drawn, so the glow copy lines
 * up with the base model.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.SoulAltarBlockEntity;
import com.norlatix.lwwwwmod.client.model.block.SoulAltarModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class SoulAltarRenderer extends GeoBlockRenderer<SoulAltarBlockEntity> {

    /**
     * Kept apart from the altar's base texture, which SoulAltarModel supplies; only the glow layer
     * reads this path.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/block/soul_altar_2.png");

    public SoulAltarRenderer(BlockEntityRendererProvider.Context context) {
        super(new SoulAltarModel());
        // 使用 addRenderLayer 方法添加发光层
        this.addRenderLayer(new SoulAltarGlowLayer(this));
    }

    // 发光层
    private static class SoulAltarGlowLayer extends GeoRenderLayer<SoulAltarBlockEntity> {
        public SoulAltarGlowLayer(GeoBlockRenderer<SoulAltarBlockEntity> renderer) {
            super(renderer);
        }

        /**
         * Sets aside the passed packedLight, renderType and buffer, and takes a buffer for its own
         * render type from bufferSource. Reusing the given poseStack keeps the glow in the same
         * place as the base model.
         */
        @Override
        public void render(PoseStack poseStack, SoulAltarBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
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
                    1.0F, 1.0F, 1.0F, 1.0F // RGBA
            );
        }
    }
}
