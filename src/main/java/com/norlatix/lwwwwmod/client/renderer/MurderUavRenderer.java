/*
 * Draws the MurderUav entity through GeckoLib at 1.5 times its model size with no shadow, then
 * draws the same baked model a second time through a private glow layer. The layer is registered
 * once in the constructor and runs inside the base render. Because the scale is applied around the
 * super render call, the layer's second draw inherits the same scaled pose. The layer reuses the
 * model's own texture but lights it with a fixed full-light value instead of the world light
 * passed in.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.MurderUavModel;
import com.norlatix.lwwwwmod.entity.MurderUavEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MurderUavRenderer extends GeoEntityRenderer<MurderUavEntity> {
    public MurderUavRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MurderUavModel());

        // 添加发光层,确保发光材质始终显示
        this.addRenderLayer(new GlowLayer(this));

        // 阴影大小设置为0.0F,即不显示阴影
        this.f_114477_ = 0.0F;


    }

    /**
     * 重写 getRenderType,使用支持透明混合的渲染类型
     */
    @Override
    public RenderType getRenderType(MurderUavEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The render type chosen here applies only to the base pass; the glow layer builds its own
        // type and ignores the one it is handed.
        return RenderType.m_110473_(texture);
    }

    /**
     * 重写 render 方法,添加缩放
     */
    @Override
    public void m_7392_(MurderUavEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The scale must stay between this call and the matching call after super. Otherwise the
        // 1.5 factor would carry over to whatever is drawn next with the same pose stack.
        poseStack.m_85836_();  // push 当前变换矩阵

        // 调整实体模型大小(1.5倍缩放)
        poseStack.m_85841_(1.5F, 1.5F, 1.5F);

        // 调用 super.render 渲染实体
        super.m_7392_(entity, entityYaw,partialTick, poseStack, bufferSource,  packedLight);
        poseStack.m_85849_(); // pop 变换矩阵

    }


    /**
     * 发光层：重绘相同的模型但使用全亮度打光
     */
    private static class GlowLayer extends GeoRenderLayer<MurderUavEntity> {
        public GlowLayer(GeoEntityRenderer<MurderUavEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MurderUavEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // 从 model 获取纹理路径
            MurderUavModel model = (MurderUavModel) this.getRenderer().getGeoModel();
            // The texture is asked from the model on every frame, so the glow always matches
            // whatever texture the model returns for this animatable. The cast holds because the
            // constructor passes a MurderUavModel to super.
            ResourceLocation texture = model.getTextureResource(animatable);

            // 使用发光的 RenderType
            RenderType glowRenderType = RenderType.m_234338_(texture);
            // A separate buffer is requested for the glow type, since the incoming buffer belongs
            // to the base render type. The baked model argument is reused, so no second model
            // lookup happens.
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);


            // 使用最大亮度(光照值 15728880 = 0xF000F0)重新渲染模型
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType, glowBuffer,
                    partialTick, 15728880, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
