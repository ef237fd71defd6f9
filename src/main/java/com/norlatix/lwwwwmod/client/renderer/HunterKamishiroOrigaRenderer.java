/*
 * Renders the Kamishiro Origa hunter through GeckoLib, pinning both the base texture and the glow
 * texture to fixed files. m_5478_ supplies the base texture, and GeckoLib passes it on to
 * getRenderType. getRenderType builds the base pass's render type from that texture.
 * getTextureLocation routes GeckoLib's generic lookup back to m_5478_, so both paths give the same
 * answer. A nested layer then repeats the model with the glow texture at full brightness.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.HunterKamishiroOrigaModel;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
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

/**
 * 猎人神代折纸渲染器
 * 负责使用GeckoLib渲染猎人神代折纸实体
 */
public class HunterKamishiroOrigaRenderer extends GeoEntityRenderer<HunterKamishiroOrigaEntity> {
    /**
     * The single base texture for every instance, whatever the entity's state.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/hunter_kamishiro_origa.png");
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/hunter_kamishiro_origa_2.png");

    public HunterKamishiroOrigaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HunterKamishiroOrigaModel());
        this.addRenderLayer(new HunterKamishiroOrigaGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HunterKamishiroOrigaEntity entity) {
        // Ignores the entity entirely. Each entity of this type gets the same texture.
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(HunterKamishiroOrigaEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Uses the texture argument it is given, not TEXTURE directly. If m_5478_ ever returned
        // per-entity textures, the render type would follow them.
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast throws ClassCastException if GeckoLib passes any animatable other than this
        // entity type.
        return m_5478_((HunterKamishiroOrigaEntity) animatable);
    }

    private static class HunterKamishiroOrigaGlowLayer extends GeoRenderLayer<HunterKamishiroOrigaEntity> {
        public HunterKamishiroOrigaGlowLayer(GeoEntityRenderer<HunterKamishiroOrigaEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, HunterKamishiroOrigaEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 发光层默认使用高光照，以产生自发光效果
            int fullbright = 15728880;
            // Built from the static glow texture, so the result does not vary between entities.
            RenderType glowRenderType = RenderType.m_110488_(HunterKamishiroOrigaRenderer.GLOW_TEXTURE);

            // Nested bracket: the pose push pairs with m_85849_ and m_110185_ pairs with m_110188_
            // below. The pairs must stay balanced around reRender.
            poseStack.m_85836_();
            renderType.m_110185_();

            // Uses the default baked model and the glow buffer from bufferSource. The light value
            // 15728880 (0xF000F0) replaces packedLight, so the layer looks the same in darkness.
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
