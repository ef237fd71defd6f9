/*
 * Gives BlockComposedMultiEntity exactly the geometry, texture and animation paths that
 * BlockComposedModel uses, so both entity types draw with the same assets.
 */
package com.norlatix.lwwwwmod.client.model.blockcomposed;

import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 多方块实体的模型（使用相同的模型文件）
 */
public class BlockComposedMultiModel extends GeoModel<BlockComposedMultiEntity> {

    /**
     * Each getter ignores the entity and builds a fresh ResourceLocation per call. Changing a path
     * here does not change BlockComposedModel.
     */
    @Override
    public ResourceLocation getModelResource(BlockComposedMultiEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/block_composed.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BlockComposedMultiEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/block_composed.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BlockComposedMultiEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/block_composed.animation.json");
    }
}
