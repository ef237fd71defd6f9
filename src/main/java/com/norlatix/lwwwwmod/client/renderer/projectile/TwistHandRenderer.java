/*
 * Draws the twist hand projectile with GeckoLib, turning the model to follow the entity's m_20184_
 * vector and adding one layer that redraws it with a glow texture at full light. The constructor
 * registers the layer, and applyRotations orients the model before drawing. The layer then
 * re-renders getDefaultBakedModel through the owning renderer inside an m_85836_/m_85849_ bracket.
 * The steps match CountercurrentFlameRenderer except that pitch is applied here without negation.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.client.model.projectile.TwistHandModel;
import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;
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
 * 扭曲的手渲染器
 * 渲染扭曲的手模型，带有发光效果
 */
public class TwistHandRenderer extends GeoEntityRenderer<TwistHandProjectileEntity> {
    
    // 发光纹理
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/projectile/twist_hand_projectile_2.png");

    public TwistHandRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TwistHandModel());
        // Registering the layer here adds the glow pass after the base model on every frame.
        this.addRenderLayer(new TwistHandGlowLayer(this));
    }

    @Override
    protected void applyRotations(TwistHandProjectileEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // 让手模型朝向运动方向
        Vec3 motion = entity.m_20184_();
        // When m_82556_ of the vector is below 0.001, the atan2-based angles would be meaningless,
        // so GeckoLib's default rotations from rotationYaw are used instead.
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
        // Worked example: components f_82479_ = 0, f_82480_ = 1, f_82481_ = -1 give
        // horizontalDistance = 1, yaw = atan2(0, -1) = 180°, turned by 360° about Axis.f_252436_,
        // and pitch = atan2(-1, 1) = -45°, applied as -45° about Axis.f_252529_.
        // CountercurrentFlameRenderer would apply +45° for the same vector. The yaw call comes
        // first, so the tilt happens in the turned frame.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
    }

    /**
     * Only forwards every argument to GeckoLib, so the base pass is neither scaled nor tinted.
     */
    @Override
    public void preRender(PoseStack poseStack, TwistHandProjectileEntity animatable, BakedGeoModel model, 
                         net.minecraft.client.renderer.MultiBufferSource bufferSource, VertexConsumer buffer, 
                         boolean isReRender, float partialTick, int packedLight, int packedOverlay, 
                         float red, float green, float blue, float alpha) {
        // 保持原始尺寸
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * 扭曲的手发光渲染层
     */
    private static class TwistHandGlowLayer extends GeoRenderLayer<TwistHandProjectileEntity> {
        
        public TwistHandGlowLayer(GeoEntityRenderer<TwistHandProjectileEntity> renderer) {
            super(renderer);
        }

        /**
         * Ignores the renderType and bakedModel it is given and draws getDefaultBakedModel with
         * its own render type.
         */
        @Override
        public void render(PoseStack poseStack, TwistHandProjectileEntity animatable, 
                          BakedGeoModel bakedModel, RenderType renderType, 
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, 
                          VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            
            // draw at full brightness regardless of world lighting
            int fullbright = 0xF000F0;
            
            // 渲染发光层 - 使用发光渲染类型
            RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
            
            // 重新渲染模型，使用原始颜色和最大亮度
            poseStack.m_85836_();
            
            // Draws with 0xF000F0, which is 240 in both halves of the packed light, in place of
            // packedLight; the 1.0 multipliers draw the glow texture's colours unchanged.
            getRenderer().reRender(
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
            
            // Pairs with the m_85836_ call before the re-render, so the stack is balanced when
            // GeckoLib continues.
            poseStack.m_85849_();
        }
    }
}
