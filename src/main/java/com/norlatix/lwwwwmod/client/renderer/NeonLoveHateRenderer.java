/*
 * Draws the entity as a GeckoLib model in two passes. The base pass uses the fixed TEXTURE with
 * the render type built in getRenderType. The layer registered in the constructor then redraws the
 * same geometry with GLOW_TEXTURE at a constant fullbright light value. Both textures are
 * constants, so every instance looks the same whatever its state, and getTextureLocation routes
 * the library's generic lookup back to m_5478_.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonLoveHateModel;
import com.norlatix.lwwwwmod.entity.NeonLoveHateEntity;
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

public class NeonLoveHateRenderer extends GeoEntityRenderer<NeonLoveHateEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_love_hate.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_love_hate_2.png");
    
    public NeonLoveHateRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonLoveHateModel());
        // The layer is added once per renderer instance, so the glow pass follows the base model
        // in every render this renderer performs.
        this.addRenderLayer(new NeonLoveHateGlowLayer(this));
    }
    
    @Override
    public ResourceLocation m_5478_(NeonLoveHateEntity entity) {
        return TEXTURE;
    }
    
    @Override
    public void m_7392_(NeonLoveHateEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only forwards to the parent, so pose handling, lighting and the glow layer's call all
        // come from the inherited pipeline unchanged.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(NeonLoveHateEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is the one the base pass resolved, which is TEXTURE via m_5478_.
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast throws ClassCastException if given an animatable that is not a
        // NeonLoveHateEntity.
        return m_5478_((NeonLoveHateEntity) animatable);
    }
    
    /**
     * Glow layer for Neon Love Hate to override baked model textures with our custom texture
     */
    private static class NeonLoveHateGlowLayer extends GeoRenderLayer<NeonLoveHateEntity> {
        public NeonLoveHateGlowLayer(GeoEntityRenderer<NeonLoveHateEntity> renderer) {
            super(renderer);
        }

        /**
         * Ignores the incoming bakedModel, buffer and packedLight. It fetches the entity's default
         * model, opens its own buffer for the glow render type, and passes fullbright so world
         * lighting does not darken the glow texture.
         */
        @Override
        public void render(PoseStack poseStack, NeonLoveHateEntity animatable, BakedGeoModel bakedModel, 
                           RenderType renderType, MultiBufferSource bufferSource, 
                           VertexConsumer buffer, float partialTick, 
                           int packedLight, int packedOverlay) {
            // 使用完全亮度渲染发光效果
            int fullbright = 0xF000F0;
            
            // 使用发光纹理
            ResourceLocation glowTexture = GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            
            // Kept as a matched pair with the call at the end, so the pose stack has the same
            // depth after this layer as before it.
            poseStack.m_85836_();
            renderType.m_110185_(); // 应用当前RenderType的渲染状态
            
            BakedGeoModel currentModel = this.getDefaultBakedModel(animatable);
            
            // 使用当前几何模型进行发光层渲染
            this.getRenderer().reRender(
                currentModel,
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                1.0F, 1.0F, 1.0F, 1.0F // 白色，不透明
            );
            
            renderType.m_110188_(); // 清除当前RenderType的渲染状态
            poseStack.m_85849_();
        }
    }
}
