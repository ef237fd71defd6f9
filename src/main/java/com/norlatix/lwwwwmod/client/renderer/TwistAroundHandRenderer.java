/*
 * Renders a TwistAroundHandEntity with one fixed texture. Before handing off to the inherited
 * render, m_7392_ turns the model around Axis.f_252436_ by 180 minus the entity's m_146908_ value
 * and enlarges it by 1.2.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.TwistAroundHandModel;
import com.norlatix.lwwwwmod.entity.TwistAroundHandEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TwistAroundHandRenderer extends GeoEntityRenderer<TwistAroundHandEntity> {

    /**
     * The only texture this renderer returns.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/twist_around_hand.png");

    /**
     * 渲染器构造函数
     */
    public TwistAroundHandRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TwistAroundHandModel()); // 绑定对应的模型
    }

    /**
     * 定义实体的贴图路径
     * @param entity 实体
     * @return 资源定位符
     */
    @Override
    public ResourceLocation m_5478_(TwistAroundHandEntity entity) {
        return TEXTURE;
    }

    /**
     * 在渲染前对姿态栈进行操作，用于调整模型大小和朝向
     * @param entity 实体
     * @param entityYaw 实体的偏航角
     * @param partialTick 游戏刻的部分时间
     * @param poseStack 姿态栈
     * @param bufferSource 缓冲源
     * @param packedLight 光照信息
     */
    @Override
    public void m_7392_(TwistAroundHandEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // With m_146908_ returning 30, the model turns by 150; at 180 it turns by 0. The turn and
        // the 1.2 scale are applied before super is called, which receives 0F instead of
        // entityYaw, so everything it draws uses this transform.
        poseStack.m_85836_();

        // 实体当前的朝向
        float actualYaw = entity.m_146908_();
        // 按实体朝向绕Y轴旋转模型
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - actualYaw));
        // 调整模型的大小（可选）
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);

        // 调用父类的 render 方法完成实际渲染
        super.m_7392_(entity, 0F, partialTick, poseStack, bufferSource, packedLight);

        // Pairs with the m_85836_ at the top, so the turn and scale end with this call.
        poseStack.m_85849_();
    }

    /**
     * 返回动画对象的纹理位置
     * @param animatable 动画对象
     * @return 纹理的资源定位符
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // 复用渲染器的贴图方法
        return m_5478_((TwistAroundHandEntity) animatable);
    }
}
