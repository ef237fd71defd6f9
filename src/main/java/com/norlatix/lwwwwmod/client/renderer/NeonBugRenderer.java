/*
 * Renders the neon bug entity with GeckoLib from a fixed base texture. A private layer then
 * overlays neon_bug_2.png drawn at full light, so those pixels look self-lit regardless of world
 * light. Both the texture override and the getTextureLocation bridge resolve to the same constant,
 * so the entity argument never changes the base texture. The glow layer ignores the baked model,
 * render type and buffer it is handed. Instead it fetches the default baked model for the
 * animatable and its own buffer.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonBugModel;
import com.norlatix.lwwwwmod.entity.NeonBugEntity;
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

public class NeonBugRenderer extends GeoEntityRenderer<NeonBugEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/neon_bug.png");

    // Emissive texture path for glow layer
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/neon_bug_2.png");

    public NeonBugRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonBugModel());

        // Add emissive glow layer - renders the _2.png texture with full brightness overlay
        this.addRenderLayer(new NeonBugGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(NeonBugEntity entity) {
        // The entity is ignored and the TEXTURE constant is returned; any per-entity texture
        // choice would have to be made here.
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(NeonBugEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // This render type applies only to the base pass; the glow layer picks its own type from
        // GLOW_TEXTURE.
        return RenderType.m_110458_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Bridge for callers that hold only a GeoAnimatable. Passing anything other than a
        // NeonBugEntity throws ClassCastException at this cast.
        return m_5478_((NeonBugEntity) animatable);
    }

    /**
     * Emissive glow layer - renders the _2.png texture with full brightness (fullbright lighting).
     */
    private static class NeonBugGlowLayer extends GeoRenderLayer<NeonBugEntity> {
        public NeonBugGlowLayer(GeoEntityRenderer<NeonBugEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NeonBugEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                          int packedLight, int packedOverlay) {
            // Fullbright constant (0xF000F0)
            int fullbright = 15728880;

            // Use an emissive RenderType for the glow layer
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            // The default baked model for the animatable is drawn, not the bakedModel argument.
            // The glow therefore follows the model's default geometry even if the base pass drew a
            // different one.
            BakedGeoModel defaultModel = getDefaultBakedModel(animatable);
            // Colour multipliers of 1.0 leave the glow texture's colours and alpha as stored.
            // packedOverlay is passed through unchanged from the base pass.
            getRenderer().reRender(defaultModel, poseStack, bufferSource, animatable, glowRenderType,
                    bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
