/*
 * Renders the magic infusion table's item form with GeckoLib. The constructor pairs
 * MagicInfusionTableItemModel with a GlowLayer. After the base model is drawn, that layer
 * re-renders the default baked model with GLOW_TEXTURE, a white tint and full alpha. The base pass
 * uses GeckoLib's own render type choice, since this class has no getRenderType override.
 */
package com.norlatix.lwwwwmod.client.renderer.item.block;

import com.norlatix.lwwwwmod.client.model.item.block.MagicInfusionTableItemModel;
import com.norlatix.lwwwwmod.item.block.MagicInfusionTableItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MagicInfusionTableItemRenderer extends GeoItemRenderer<MagicInfusionTableItem> {

        /**
         * Glow texture taken from the block texture folder and used only by GlowLayer.
         */
        private static final ResourceLocation GLOW_TEXTURE =
        new ResourceLocation("lwwwwmod", "textures/block/magic_infusion_table_2.png");
    public MagicInfusionTableItemRenderer(){
        super(new MagicInfusionTableItemModel());
        this.addRenderLayer(new GlowLayer(this));
    }

    private static class GlowLayer extends GeoRenderLayer<MagicInfusionTableItem> {
        public GlowLayer(GeoItemRenderer<MagicInfusionTableItem> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack,
                           MagicInfusionTableItem animatable,
                           BakedGeoModel bakedModel,
                           RenderType renderType,
                           MultiBufferSource bufferSource,
                           VertexConsumer buffer,
                           float partialTick,
                           int packedLight,
                           int packedOverlay) {
            // glowType is both the render type handed to reRender and the key for fetching its
            // buffer, so the two always match. The light value 15728880 passed below equals
            // 0xF000F0, the same fixed light the wooden blade's layer uses. Because of this,
            // packedLight is ignored.
            RenderType glowType = RenderType.m_110470_(GLOW_TEXTURE);

            // 以发光纹理、完全亮度重新渲染模型
            getRenderer().reRender(
                    getDefaultBakedModel(animatable),
                    poseStack,
                    bufferSource,
                    animatable,
                    glowType,
                    bufferSource.m_6299_(glowType),
                    partialTick,
                    15728880,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }
}
