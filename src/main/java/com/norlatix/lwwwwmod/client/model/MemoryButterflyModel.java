/*
 * Supplies GeckoLib with one fixed geometry, texture and animation location for
 * MemoryButterflyEntity, with no per-entity choice and no bone adjustments.
 */
package com.norlatix.lwwwwmod.client.model;

import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 先忆蝶模型
 */
public class MemoryButterflyModel extends GeoModel<MemoryButterflyEntity> {
	/**
	 * The three locations are built once in the "lwwwwmod" namespace and shared by every instance,
	 * which is why none of the getters below reads its animatable argument.
	 */
	private static final ResourceLocation MODEL_RESOURCE = new ResourceLocation("lwwwwmod", "geo/entity/memory_butterfly.geo.json");
	private static final ResourceLocation TEXTURE_RESOURCE = new ResourceLocation("lwwwwmod", "textures/entity/memory_butterfly.png");
	private static final ResourceLocation ANIMATION_RESOURCE = new ResourceLocation("lwwwwmod", "animations/memory_butterfly.animation.json");
	
	@Override
	public ResourceLocation getModelResource(MemoryButterflyEntity animatable) {
		return MODEL_RESOURCE;
	}
	
	@Override
	public ResourceLocation getTextureResource(MemoryButterflyEntity animatable) {
		return TEXTURE_RESOURCE;
	}
	
	@Override
	public ResourceLocation getAnimationResource(MemoryButterflyEntity animatable) {
		return ANIMATION_RESOURCE;
	}
}
