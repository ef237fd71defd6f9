/*
 * Renders the cloth block entity with GeckoLib's block renderer, which takes its geometry, texture
 * and animation from a ClothModel built once per renderer instance.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.ClothBlockEntity;
import com.norlatix.lwwwwmod.client.model.block.ClothModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ClothRenderer extends GeoBlockRenderer<ClothBlockEntity> {

    public ClothRenderer(BlockEntityRendererProvider.Context context) {
        super(new ClothModel());
    }
}
