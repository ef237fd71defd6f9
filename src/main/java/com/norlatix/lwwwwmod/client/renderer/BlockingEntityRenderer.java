/*
 * Draws nothing for BlockingEntity, because the visibility check rejects every camera position.
 * The texture getter still has to return a valid location to satisfy the base renderer, so it
 * returns a vanilla stone texture.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.entity.BlockingEntity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class BlockingEntityRenderer extends EntityRenderer<BlockingEntity> {
    
    public BlockingEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BlockingEntity entity) {
        // 不需要纹理，返回默认值
        return new ResourceLocation("textures/block/stone.png");
    }

    /**
     * All arguments are ignored and false comes back unconditionally, so no position or camera
     * angle makes this entity pass the check.
     */
    @Override
    public boolean m_5523_(BlockingEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // 不渲染
        return false;
    }
}
