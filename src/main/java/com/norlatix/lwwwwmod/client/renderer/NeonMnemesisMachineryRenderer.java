/*
 * Renders the entity as a GeckoLib model with the fixed TEXTURE, then adds a glow pass. The glow
 * layer, attached in the constructor, redraws the entity's default baked model with GLOW_TEXTURE
 * at constant fullbright light, so that texture stays at full brightness regardless of surrounding
 * light. getTextureLocation and m_5478_ both resolve to the same constant, so the entity's state
 * never changes its look. The render override adds nothing beyond the parent call.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonMnemesisMachineryModel;
import com.norlatix.lwwwwmod.entity.NeonMnemesisMachineryEntity;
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

public class NeonMnemesisMachineryRenderer extends GeoEntityRenderer<NeonMnemesisMachineryEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_mnemesis_machinery.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_mnemesis_machinery_2.png");
    
    public NeonMnemesisMachineryRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonMnemesisMachineryModel());
        // The layer is added once here and then runs after the base model each time this renderer
        // draws.
        this.addRenderLayer(new NeonMnemesisMachineryGlowLayer(this));
    }
    
    @Override
    public ResourceLocation m_5478_(NeonMnemesisMachineryEntity entity) {
        return TEXTURE;
    }
    
    @Override
    public void m_7392_(NeonMnemesisMachineryEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pure delegation: pose, light and layer rendering all come from the parent's
        // implementation.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(NeonMnemesisMachineryEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Receives TEXTURE, since that is what m_5478_ returns for the base pass.
        return RenderType.m_110452_(texture);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast fails with ClassCastException for any animatable that is not a
        // NeonMnemesisMachineryEntity.
        return m_5478_((NeonMnemesisMachineryEntity) animatable);
    }
    
    /**
     * Glow layer for Neon Mnemesis Machinery to override baked model textures with our custom texture
     */
    private static class NeonMnemesisMachineryGlowLayer extends GeoRenderLayer<NeonMnemesisMachineryEntity> {
        public NeonMnemesisMachineryGlowLayer(GeoEntityRenderer<NeonMnemesisMachineryEntity> renderer) {
            super(renderer);
        }

        /**
         * The bakedModel, buffer and packedLight arguments go unused. The model comes from
         * getDefaultBakedModel and the buffer from bufferSource for the glow type, with fullbright
         * light replacing the world light.
         */
        @Override
        public void render(PoseStack poseStack, NeonMnemesisMachineryEntity animatable, BakedGeoModel bakedModel, 
                           RenderType renderType, MultiBufferSource bufferSource, 
                           VertexConsumer buffer, float partialTick, 
                           int packedLight, int packedOverlay) {
            // 使用完全亮度渲染发光效果
            int fullbright = 0xF000F0;
            
            // 使用发光纹理
            ResourceLocation glowTexture = GLOW_TEXTURE;
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);
            
            // Paired with the call at the end of the method, so the pose stack leaves this layer
            // at the depth it entered.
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
