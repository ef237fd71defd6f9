/*
 * Renders the Kamiyo Orimi hunter with GeckoLib, using a fixed base texture and a fixed glow
 * texture. m_5478_ and getTextureLocation both give back TEXTURE. getRenderType turns whatever
 * texture GeckoLib hands it into an m_110452_ render type. The nested glow layer draws the model
 * again, with a second texture, at full brightness. The light value of the entity's surroundings
 * is not used for that layer.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.HunterKamiyoOrimiModel;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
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

public class HunterKamiyoOrimiRenderer extends GeoEntityRenderer<HunterKamiyoOrimiEntity> {
    /**
     * Same file for every entity of this type.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/hunter_kamiyo_orimi.png");
    /**
     * Read by the nested layer through the outer class; private access still works because the
     * layer is nested.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/hunter_kamiyo_orimi_2.png");

    public HunterKamiyoOrimiRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HunterKamiyoOrimiModel());
        this.addRenderLayer(new HunterKamiyoOrimiGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HunterKamiyoOrimiEntity entity) {
        // Constant result, so no entity field can change the base texture.
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(HunterKamiyoOrimiEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Wraps the supplied texture; since m_5478_ is constant, this is effectively always
        // TEXTURE.
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Casts without a check. Passing a different GeoAnimatable fails at runtime with
        // ClassCastException.
        return m_5478_((HunterKamiyoOrimiEntity) animatable);
    }

    private static class HunterKamiyoOrimiGlowLayer extends GeoRenderLayer<HunterKamiyoOrimiEntity> {
        public HunterKamiyoOrimiGlowLayer(GeoEntityRenderer<HunterKamiyoOrimiEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, HunterKamiyoOrimiEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 0xF000F0 in hex: both 16-bit halves of the packed light are 240. It replaces the
            // packedLight parameter.
            int fullbright = 15728880;
            ResourceLocation glowTexture = HunterKamiyoOrimiRenderer.GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // Opens two brackets that are closed after the redraw in reverse order, pose stack
            // last.
            poseStack.m_85836_();
            renderType.m_110185_();

            // The glow pass re-renders the default model rather than bakedModel, with an opaque
            // white tint, into the glow buffer.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack, bufferSource, animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick, fullbright, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f
            );

            renderType.m_110188_();
            poseStack.m_85849_();
        }
    }
}
