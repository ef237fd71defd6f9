/*
 * Draws the countercurrent flame projectile with GeckoLib, turning the model to follow the
 * entity's m_20184_ vector and adding one extra pass that redraws the model with a second texture
 * at full light. The constructor attaches the glow layer, and applyRotations sets the model's
 * orientation before drawing. After the base pass, the layer calls the owning renderer's reRender
 * with RenderType.m_110488_ built from GLOW_TEXTURE. The texture constant is static, so every
 * instance and the static layer class share it.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.CountercurrentFlameModel;
import com.norlatix.lwwwwmod.entity.projectile.CountercurrentFlameEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 逆流之火渲染器
 * 使用 GeckoLib 渲染，带有发光效果
 */
public class CountercurrentFlameRenderer extends GeoEntityRenderer<CountercurrentFlameEntity> {
    
    /**
     * Texture for the extra pass only; the base texture comes from CountercurrentFlameModel.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/countercurrent_flame_2.png");

    public CountercurrentFlameRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CountercurrentFlameModel());
        // Registering the layer here gives every frame the extra pass after the base model;
        // without it only the base texture is drawn.
        this.addRenderLayer(new CountercurrentFlameGlowLayer(this));
    }

    @Override
    protected void applyRotations(CountercurrentFlameEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // 让模型朝向运动方向
        Vec3 motion = entity.m_20184_();
        // When m_82556_ of the vector is below 0.001 the angles below would be meaningless (Java's
        // atan2(0, 0) returns 0), so the default GeckoLib rotations from rotationYaw are used
        // instead.
        if (motion.m_82556_() < 0.001) {
            super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTick);
            return;
        }

        // 计算水平距离
        double horizontalDistance = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        
        // 计算偏航角（Y轴旋转）
        float yaw = (float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0D / Math.PI);
        
        // 计算俯仰角（X轴旋转）
        float pitch = (float) (Math.atan2(-motion.f_82480_, horizontalDistance) * 180.0D / Math.PI);
        
        // 应用旋转（添加180度修正使模型朝向正确）
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw + 180.0F));
        // Worked example: components f_82479_ = 1, f_82480_ = -1, f_82481_ = 1 give
        // horizontalDistance ≈ 1.414 and yaw = atan2(1, 1) = 45°, so the model turns 225° about
        // Axis.f_252436_. Pitch = atan2(1, 1.414) ≈ 35.3°, applied here negated as -35.3° about
        // Axis.f_252529_, whereas TwistHandRenderer applies the same pitch unnegated. The yaw turn
        // comes first, so the tilt happens in the already-turned frame; swapping the two calls
        // changes the result.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
    }

    /**
     * Only delegates to GeckoLib with every argument unchanged, so it adds no scale or tint.
     */
    @Override
    public void preRender(PoseStack poseStack, CountercurrentFlameEntity animatable, software.bernie.geckolib.cache.object.BakedGeoModel model, net.minecraft.client.renderer.MultiBufferSource bufferSource, com.mojang.blaze3d.vertex.VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // 正常渲染，不添加发光效果
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * 逆流之火发光渲染层
     */
    private static class CountercurrentFlameGlowLayer extends GeoRenderLayer<CountercurrentFlameEntity> {
        
        public CountercurrentFlameGlowLayer(GeoEntityRenderer<CountercurrentFlameEntity> renderer) {
            super(renderer);
        }

        /**
         * Runs after the base model each frame; it ignores the renderType and bakedModel it
         * receives and re-renders getDefaultBakedModel with its own render type.
         */
        @Override
        public void render(PoseStack poseStack, CountercurrentFlameEntity animatable, 
                          BakedGeoModel bakedModel, RenderType renderType, 
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, 
                          com.mojang.blaze3d.vertex.VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // 使用最大亮度
            int fullbright = 0xF000F0;
            
            // 渲染发光层 - 使用发光渲染类型
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            
            // 重新渲染模型，使用原始颜色和最大亮度
            poseStack.m_85836_();
            
            // 0xF000F0 puts 240 in both 16-bit halves of the light value, replacing the world's
            // packedLight so the glow looks the same in dark and lit places; the 1.0 multipliers
            // leave the texture's colours as stored.
            this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullbright,
                packedOverlay,
                1.0f, // red - 使用原始颜色
                1.0f, // green - 使用原始颜色
                1.0f, // blue - 使用原始颜色
                1.0f  // alpha
            );
            
            // Closes the m_85836_ call made before the re-render; keep the two paired so the pose
            // stack returned to GeckoLib is balanced.
            poseStack.m_85849_();
        }
    }
}
