/*
 * Renders memory-card entities with GeckoLib, picking one of four textures from the entity's card
 * type on every call. Both m_5478_ and getTextureLocation lead to the same switch. The glow layer
 * asks the outer renderer for that same texture, so the glow is the card's own image drawn again
 * at full brightness, not a separate file. The constructor also shrinks the shadow.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.MemoryCardModel;
import com.norlatix.lwwwwmod.entity.MemoryCardEntity;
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
 * 记忆卡渲染器
 * 负责使用GeckoLib渲染记忆卡实体，并根据cardType选择相应纹理
 */
public class MemoryCardRenderer extends GeoEntityRenderer<MemoryCardEntity> {
    public MemoryCardRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MemoryCardModel());
        // The layer gets this renderer, which is what makes the cast to MemoryCardRenderer in
        // GlowLayer succeed.
        this.addRenderLayer(new GlowLayer(this));
        // 设置阴影大小,使阴影更小
        this.f_114477_ = 0.3f;  // 阴影半径
        this.f_114478_ = 0.5f;  // 阴影不透明度
    }

    /**
     * 获取实体纹理路径
     * 根据cardType字段动态加载不同的纹理
     *
     * @param entity 记忆卡实体
     * @return 对应cardType的纹理路径
     */
    @Override
    public ResourceLocation m_5478_(MemoryCardEntity entity) {
        // Read fresh each frame, so a change in card type shows on the next render.
        int cardType = entity.getCardType();
        String textureName;
        // Only 1, 2 and 3 have their own files. For example, 2 gives memory_card_2.png, while 0, 4
        // or -1 fall to the default.
        switch (cardType) {
            case 1:
                textureName = "memory_card_1.png";
                break;
            case 2:
                textureName = "memory_card_2.png";
                break;
            case 3:
                textureName = "memory_card_3.png";
                break;
            default:
                textureName = "memory_card.png";
                break;
        }
        // Creates a new ResourceLocation on each call instead of caching one per type. For
        // example, type 3 gives lwwwwmod:textures/entity/memory_card_3.png.
        return new ResourceLocation("lwwwwmod", "textures/entity/" + textureName);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Fails with ClassCastException for anything that is not a MemoryCardEntity.
        return m_5478_((MemoryCardEntity) animatable);
    }

    private static class GlowLayer extends GeoRenderLayer<MemoryCardEntity> {
        public GlowLayer(GeoEntityRenderer<MemoryCardEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MemoryCardEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            int fullbright = 15728880;
            // Same texture as the base pass, taken through the outer renderer. The glow follows
            // the card type with no separate glow files.
            ResourceLocation glowTexture = ((MemoryCardRenderer) this.getRenderer()).m_5478_(animatable);
            // m_234338_ over the card's own texture, so each card type glows with its own image.
            RenderType glowRenderType = RenderType.m_234338_(glowTexture);

            // No pose or render-state bracketing here. The model is redrawn at light 15728880
            // (0xF000F0) with opaque white, into the glow buffer.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack, bufferSource, animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick, fullbright, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f
            );
        }
    }
}
