/*
 * Renders a tree entity with TreeGlowLayer on top. m_5478_ is not overridden here, so the base
 * texture comes from the inherited lookup. The layer redraws the default baked model with tree_2
 * at light 0xF000F0, a white tint and alpha 1. It works the same way as the spore renderer's glow
 * layer, including the m_110185_ and m_110188_ calls on the incoming render type around the pass.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.TreeModel;
import com.norlatix.lwwwwmod.entity.TreeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TreeRenderer extends GeoEntityRenderer<TreeEntity> {
    /**
     * Only the glow texture is named here; the base texture is resolved elsewhere.
     */
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/tree_2.png");

    /**
     * TreeModel supplies the geometry that both the base pass and the glow pass draw.
     */
    public TreeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TreeModel());
        // 添加发光图层
        addRenderLayer(new TreeGlowLayer(this));
    }

    @Override
    public void preRender(PoseStack poseStack, TreeEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);

    }



    // 内部类：发光图层
    private static class TreeGlowLayer extends GeoRenderLayer<TreeEntity> {
        public TreeGlowLayer(GeoEntityRenderer<TreeEntity> renderer) {
            super(renderer);
        }

        /**
         * Runs for every tree this renderer draws; no entity state is checked.
         */
        @Override
        public void render(PoseStack poseStack, TreeEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource,
                           VertexConsumer buffer, float partialTick, int packedLight,
                           int packedOverlay) {
            // Passed instead of packedLight, so the glow pass does not follow the light the layer
            // received.
            int fullbright = 0xF000F0;
            ResourceLocation glowTexture = GLOW_TEXTURE;
            // A new render type is built from tree_2 on each call and used both for the buffer
            // request and for reRender.
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            poseStack.m_85836_();
            // Called on the incoming renderType, not on glowRenderType, and paired with the
            // m_110188_ call after reRender.
            renderType.m_110185_();

            // The model comes from getDefaultBakedModel, not from the bakedModel argument, and is
            // drawn with a white tint at alpha 1.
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
                    1.0f, 1.0f, 1.0f, 1.0f
            );

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
