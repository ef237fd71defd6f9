/*
 * Renders the chimeric contract item through GeckoLib, then draws the same geometry again with a
 * second texture at full brightness so that texture glows whatever the surrounding light. The
 * constructor attaches the glow layer, and the layer reaches back to this renderer through
 * getRenderer() for its extra pass.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.ChimericContractModel;
import com.norlatix.lwwwwmod.item.ChimericContractItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ChimericContractRenderer extends GeoItemRenderer<ChimericContractItem> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/item/chimeric_contract_2.png");

    public ChimericContractRenderer() {
        super(new ChimericContractModel());
        addRenderLayer(new ChimericContractGlowLayer(this));
    }

    private static class ChimericContractGlowLayer extends GeoRenderLayer<ChimericContractItem> {
        public ChimericContractGlowLayer(GeoItemRenderer<ChimericContractItem> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, ChimericContractItem animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 0xF000F0 packs block light and sky light both at 15 (0xF0 is 15 << 4 in each 16-bit
            // half) and is used in place of the incoming packedLight.
            int fullbright = 0xF000F0;
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            // Redraws the default baked model with all four color values at 1.0, so the texture is
            // drawn untinted and at full alpha.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
