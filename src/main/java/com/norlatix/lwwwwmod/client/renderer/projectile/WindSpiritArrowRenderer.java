/*
 * Reuses ArrowRenderer for WindSpiritArrowEntity and only supplies a texture: m_5478_ returns the
 * fixed TEXTURE whatever the entity, so every such arrow shares one image.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.entity.projectile.WindSpiritArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class WindSpiritArrowRenderer extends ArrowRenderer<WindSpiritArrowEntity> {

    /**
     * Kept under textures/entity/projectile, one folder deeper than the light energy ray texture.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/projectile/wind_spirit_arrow.png");

    public WindSpiritArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(WindSpiritArrowEntity entity) {
        return TEXTURE;
    }
}
