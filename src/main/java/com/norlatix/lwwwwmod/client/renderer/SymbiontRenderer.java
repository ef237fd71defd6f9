/*
 * Renders a symbiont with a fixed base texture and one layer that redraws the same baked model
 * with symbiont_2 on top. Unlike the spore and tree glow layers, this layer passes the incoming
 * packedLight through. The overlay's brightness therefore follows the light the renderer was
 * given, not a fixed full value. The layer also reuses the model handed to it instead of looking
 * one up.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.SymbiontModel;
import com.norlatix.lwwwwmod.entity.SymbiontEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class SymbiontRenderer extends GeoEntityRenderer<SymbiontEntity> {

    // 普通的环境贴图 (正常光照下显示)
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/symbiont.png");

    // 专门用于发光的贴图 (最后叠加显示)
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/symbiont_2.png");

    public SymbiontRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SymbiontModel());
        // 添加一个自定义的发光层
        addRenderLayer(new GlowLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(SymbiontEntity entity) {
        // The texture is fixed, so the base look never varies between entities.
        return TEXTURE;
    }

    /**
     * The cast throws ClassCastException if the animatable is not a SymbiontEntity.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((SymbiontEntity) animatable);
    }

    /**
     * 自定义的发光层
     */
    private static class GlowLayer<T extends SymbiontEntity> extends GeoRenderLayer<T> {

        public GlowLayer(GeoEntityRenderer<T> renderer) {
            super(renderer);
        }

        /**
         * The layer receives a bound render type and buffer, but draws into a separate buffer
         * obtained for glowRenderType.
         */
        @Override
        public void render(PoseStack poseStack, T entity, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);

            // The tint is white with alpha 1, so symbiont_2 is drawn at its own colours; a darker
            // packedLight darkens it.
            this.getRenderer().reRender(model, poseStack, bufferSource, entity, glowRenderType, glowBuffer,
                    partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
