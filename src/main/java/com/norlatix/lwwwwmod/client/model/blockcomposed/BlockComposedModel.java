/*
 * Points GeckoLib at the geometry, texture and animation files that draw BlockComposedEntity, and
 * gives the same paths for every instance.
 */
package com.norlatix.lwwwwmod.client.model.blockcomposed;

import com.norlatix.lwwwwmod.entity.block.BlockComposedEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 拼装方块实体的模型
 */
public class BlockComposedModel extends GeoModel<BlockComposedEntity> {

    /**
     * A new ResourceLocation is built on each call. BlockComposedMultiModel returns these same
     * three paths.
     */
    @Override
    public ResourceLocation getModelResource(BlockComposedEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/block_composed.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BlockComposedEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/block_composed.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BlockComposedEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/block_composed.animation.json");
    }
}
