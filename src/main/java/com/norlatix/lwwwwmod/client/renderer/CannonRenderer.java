/*
 * Draws the cannon in one or two passes whose opacity depends on the entity's white factor. The
 * first pass draws the model with its normal texture and fades as the factor rises. While the
 * factor is positive, a second pass draws the same baked model again with a white texture that
 * grows stronger. Each pass gets its own push and pop on the caller's pose stack. Death rotation
 * is also forced to zero.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.CannonModel;
import com.norlatix.lwwwwmod.entity.CannonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CannonRenderer extends GeoEntityRenderer<CannonEntity> {
    // 白色覆盖层纹理
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/cannon_white.png");

    public CannonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CannonModel());
        this.f_114477_ = 0.5F; // 设置阴影半径为0.5米
    }

    /**
     * The parent's render method is never called, so these passes are the only output for the
     * cannon.
     */
    @Override
    public void m_7392_(CannonEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 修改透明度计算逻辑，即使白色因子为1.0实体也不完全透明
        float whiteFactor = entity.getWhiteFactor();
        float baseAlpha = 1.0F - whiteFactor * 0.8F; // 降低透明度减少速度，允许最大透明度达到80%而非100%
        // Worked values: a factor of 0 gives 1.0, 0.5 gives 0.6 and 1.0 gives 0.2. The clamp
        // changes the result only if the factor exceeds 1.0.
        baseAlpha = Math.max(baseAlpha, 0.2F); // 设置最小透明度为20%，确保即使在完全白色状态下也有可见度

        // 先渲染基础模型（使用Cannon原始纹理）
        RenderType baseRenderType = RenderType.m_110473_(this.m_5478_(entity));
        VertexConsumer baseBuffer = bufferSource.m_6299_(baseRenderType);
        // A single baked model is looked up once and reused by both passes, so the overlay matches
        // the base geometry exactly.
        BakedGeoModel model = this.getGeoModel().getBakedModel(this.getGeoModel().getModelResource(entity));

        // This push and the matching pop keep any transforms applied during the base pass from
        // carrying into the overlay pass or back to the caller.
        poseStack.m_85836_();
        this.actuallyRender(poseStack, entity, model, baseRenderType, bufferSource, baseBuffer,
                false, partialTick, packedLight, getPackedOverlay(entity, 0.0f),
                1.0f, 1.0f, 1.0f, baseAlpha); // 使用计算后的透明度渲染基础模型
        poseStack.m_85849_();

        // 如果需要白色效果，再渲染白色覆盖层
        if (whiteFactor > 0) {
            // 白色覆盖层的透明度增加，提高速度并确保在完全白色状态下更明显
            float whiteAlpha = whiteFactor * 0.9F; // 增加白色效果的透明度，允许最大透明度达到90%
            // Worked values: a factor of 0.05 gives 0.045, which is raised to 0.1; 0.5 gives 0.45;
            // 1.0 gives 0.9. The enclosing check stops this floor from showing the overlay when
            // the factor is exactly zero.
            whiteAlpha = Math.max(whiteAlpha, 0.1F); // 设置最小透明度为10%，确保在任何以白色状态下都有可见度
            
            RenderType whiteRenderType = RenderType.m_234338_(WHITE_TEXTURE);
            VertexConsumer whiteBuffer = bufferSource.m_6299_(whiteRenderType);
            
            poseStack.m_85836_();
            this.actuallyRender(poseStack, entity, model, whiteRenderType, bufferSource, whiteBuffer,
                    false, partialTick, packedLight, getPackedOverlay(entity, 0.0f),
                    1.0f, 1.0f, 1.0f, whiteAlpha); // 使用增强的透明度渲染白色覆盖层
            poseStack.m_85849_();
        }
    }

    /**
     * Builds the same kind of render type that the base pass above creates directly from the
     * cannon texture.
     */
    @Override
    public RenderType getRenderType(CannonEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // 返回原版支持的基础渲染类型，确保透明度生效
        return RenderType.m_110473_(texture);
    }

    /**
     * 返回实体死亡时的最大旋转角度，用于禁止倒地动画
     * @param entityLivingBaseIn 实体
     * @return 最大旋转角度（设置为0以防止旋转）
     */
    @Override
    protected float getDeathMaxRotation(CannonEntity entityLivingBaseIn) {
        // 设置最大旋转角度为0，防止实体在死亡时旋转
        return 0;
    }
}
