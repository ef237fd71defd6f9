/*
 * Renders BloodMoonWormEntity through GeckoLib with BloodMoonWormModel and a fixed texture. Render
 * type, layers and everything else are left to the GeckoLib defaults.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.BloodMoonWormModel;
import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BloodMoonWormRenderer extends GeoEntityRenderer<BloodMoonWormEntity> {
    
    public BloodMoonWormRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BloodMoonWormModel());
    }
    
    /**
     * 获取实体的纹理位置
     * @param entity 实体
     * @return 纹理位置
     */
    @Override
    public ResourceLocation m_5478_(BloodMoonWormEntity entity) {
        // The entity argument is unused, so every worm instance gets this texture.
        return new ResourceLocation("lwwwwmod", "textures/entity/blood_moon_worm.png");
    }
}
