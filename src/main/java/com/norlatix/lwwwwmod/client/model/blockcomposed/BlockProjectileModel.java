/*
 * Supplies fixed GeckoLib geometry, texture and animation locations for BlockProjectileEntity,
 * with no per-entity bone changes after the animation pass.
 */
package com.norlatix.lwwwwmod.client.model.blockcomposed;

import com.norlatix.lwwwwmod.entity.block.BlockProjectileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 方块投射物的模型
 */
public class BlockProjectileModel extends GeoModel<BlockProjectileEntity> {

    /**
     * The location is built anew on each call, and every projectile instance gets the same files.
     */
    @Override
    public ResourceLocation getModelResource(BlockProjectileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "geo/block_projectile.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BlockProjectileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "textures/entity/block_projectile.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BlockProjectileEntity animatable) {
        return new ResourceLocation("lwwwwmod", "animations/block_projectile.animation.json");
    }
}
