/*
 * Draws a BlockComposedMultiEntity through GeckoLib with its own BlockComposedMultiModel rather
 * than one from the caller, and adds a GeckoBlockLayer bound to this renderer.
 */
package com.norlatix.lwwwwmod.client.renderer.blockcomposed;

import com.norlatix.lwwwwmod.client.model.blockcomposed.BlockComposedMultiModel;
import com.norlatix.lwwwwmod.client.renderer.layer.GeckoBlockLayer;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlockComposedMultiEntityRenderer extends GeoEntityRenderer<BlockComposedMultiEntity> {
    public BlockComposedMultiEntityRenderer(EntityRendererProvider.Context renderManager) {
        // Each renderer builds a new model instance here, so renderers do not share one model
        // object.
        super(renderManager, new BlockComposedMultiModel());
        addRenderLayer(new GeckoBlockLayer<>(this));
    }
}
