/*
 * Draws a BlockProjectileEntity through GeckoLib with a BlockProjectileModel it builds itself,
 * then adds a GeckoBlockLayer bound to this renderer.
 */
package com.norlatix.lwwwwmod.client.renderer.blockcomposed;

import com.norlatix.lwwwwmod.client.model.blockcomposed.BlockProjectileModel;
import com.norlatix.lwwwwmod.client.renderer.layer.GeckoBlockLayer;
import com.norlatix.lwwwwmod.entity.block.BlockProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlockProjectileRenderer extends GeoEntityRenderer<BlockProjectileEntity> {
    public BlockProjectileRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BlockProjectileModel());
        // The layer takes this renderer, so it is added only after the base constructor has
        // finished.
        this.addRenderLayer(new GeckoBlockLayer<>(this));
    }
}
