/*
 * Draws a BlockComposedEntity through GeckoLib with a model chosen by the caller, and gives every
 * instance a GeckoBlockLayer bound to this renderer.
 */
package com.norlatix.lwwwwmod.client.renderer.blockcomposed;

import com.norlatix.lwwwwmod.client.renderer.layer.GeckoBlockLayer;
import com.norlatix.lwwwwmod.entity.block.BlockComposedEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlockComposedEntityRenderer extends GeoEntityRenderer<BlockComposedEntity> {
    public BlockComposedEntityRenderer(EntityRendererProvider.Context renderManager,
            GeoModel<BlockComposedEntity> model) {
        super(renderManager, model);
        // The layer is added in the constructor, so every instance carries it from the first frame
        // it draws.
        addRenderLayer(new GeckoBlockLayer<>(this));
    }
}
