/*
 * Draws a queen shadow entirely by hand: it bakes the model for this frame and then issues up to
 * three reRender passes from the same pose stack. When no other queen shadow that passes the
 * m_6084_ check is nearby, two faint ghost copies are drawn first with the vein texture. Each
 * ghost drifts and tilts along sine and cosine curves of the entity's f_19797_ plus partialTick.
 * The main model is drawn last, scaled by 1.1, with the texture from m_5478_. Every pass derives
 * its alpha from getAlpha and uses light 0xF000F0 instead of the incoming packedLight.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.ModelQueenShadowAdapter;
import com.norlatix.lwwwwmod.entity.QueenShadowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class QueenShadowRenderer extends GeoEntityRenderer<QueenShadowEntity> {


    private static final ResourceLocation VEIN_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/queen_vein.png");

    public QueenShadowRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelQueenShadowAdapter());
    }

    /**
     * No super call is made, so the reRender calls below are all that get drawn for this entity.
     */
    @Override
    public void m_7392_(QueenShadowEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // --- 自定义逻辑 ---
        List<QueenShadowEntity> allShadows = entity.m_9236_().m_45976_(QueenShadowEntity.class, entity.m_20191_().m_82400_(50.0D));
        // The filter drops the entity itself and any shadow whose m_6084_ is false; with three
        // shadows found, one of them being this entity and one failing m_6084_, the count is 1 and
        // the ghosts are skipped.
        int otherShadowCount = (int) allShadows.stream().filter(otherShadow -> otherShadow != entity && otherShadow.m_6084_()).count();

        // All three passes derive from this value; a getAlpha of 1.0 gives 0.4 here.
        float mainAlpha = entity.getAlpha() * 0.4f;
        int fullBrightness = 0xF000F0;

        // 获取模型和Overlay
        BakedGeoModel model = this.getGeoModel().getBakedModel(this.getGeoModel().getModelResource(entity));
        int packedOverlay = getPackedOverlay(entity, 0.0F);

        // 定义渲染类型
        RenderType veinRenderType = RenderType.m_110488_(VEIN_TEXTURE);
        // m_5478_ is not overridden in this class, so the main pass takes whatever texture the
        // inherited lookup returns, not VEIN_TEXTURE.
        ResourceLocation originalTexture = m_5478_(entity);
        RenderType pass1RenderType = RenderType.m_110473_(originalTexture);

        // --- 重影渲染 (附近没有其他存活的影子时) ---
        if (otherShadowCount == 0) {
            // 第一层重影
            float redAlpha = mainAlpha * 0.3f;
            // With mainAlpha 0.4, redAlpha is 0.12 and blueAlpha is 0.16.
            float blueAlpha = mainAlpha * 0.4f;
            poseStack.m_85836_();
            // With f_19797_ at 40 and partialTick 0, floatTime1 is 10 and rotateTime1 is 4.8.
            float floatTime1 = (entity.f_19797_ + partialTick) * 0.25f;
            float floatAmplitude1 = 0.12f;
            // The x offset stays between -0.42 and -0.18, y between 0.028 and 0.172, and z within
            // ±0.12, so this ghost hovers to one side of the body.
            poseStack.m_85837_(Math.sin(floatTime1 * 0.8f) * floatAmplitude1 - 0.3f, Math.cos(floatTime1 * 1.7f) * floatAmplitude1 * 0.6f + 0.1f, Math.cos(floatTime1 * 0.9f) * floatAmplitude1);
            float rotateTime1 = (entity.f_19797_ + partialTick) * 0.12f;
            // The angle arguments stay within ±5 and ±4, so the ghost only sways a little.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.sin(rotateTime1) * 5.0f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.cos(rotateTime1 * 1.5f) * 4.0f));
            // The scale comes after the translate, so the offsets above are not shrunk by 0.95.
            poseStack.m_85841_(0.95f, 0.95f, 0.95f);
            // The light is passed as 0xF000F0 in place of packedLight, so the ghost's light does
            // not follow the value the renderer was given.
            reRender(model, poseStack, bufferSource, entity, veinRenderType, bufferSource.m_6299_(veinRenderType), partialTick, fullBrightness, packedOverlay, 0.0f, 0.0f, 1.0f, redAlpha);
            poseStack.m_85849_();
            // 第二层重影
            poseStack.m_85836_();
            float floatTime2 = (entity.f_19797_ + partialTick) * 0.30f;
            float floatAmplitude2 = 0.1f;
            // The second ghost sits on the other side: x between 0.2 and 0.4, y between -0.17 and
            // -0.03, and z within ±0.1.
            poseStack.m_85837_(Math.cos(floatTime2 * 1.2f) * floatAmplitude2 + 0.3f, Math.sin(floatTime2 * 1.4f) * floatAmplitude2 * 0.7f - 0.1f, Math.sin(floatTime2 * 0.8f) * floatAmplitude2);
            float rotateTime2 = (entity.f_19797_ + partialTick) * 0.18f;
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.cos(rotateTime2) * 4.0f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_((float) Math.sin(rotateTime2 * 1.3f) * 3.0f));
            poseStack.m_85841_(0.9f, 0.9f, 0.9f);
            reRender(model, poseStack, bufferSource, entity, veinRenderType, bufferSource.m_6299_(veinRenderType), partialTick, fullBrightness, packedOverlay, 1.0f, 0.0f, 0.0f, blueAlpha);
            poseStack.m_85849_();
        }

        // --- 主模型渲染 ---
        poseStack.m_85836_();
        // Drawn after the ghosts, at 1.1 scale and with a white tint at mainAlpha.
        poseStack.m_85841_(1.1f, 1.1f, 1.1f);
        reRender(model, poseStack, bufferSource, entity, pass1RenderType, bufferSource.m_6299_(pass1RenderType), partialTick, fullBrightness, packedOverlay, 1.0f, 1.0f, 1.0f, mainAlpha);
        poseStack.m_85849_();
    }
    /**
     * The result depends only on the texture, and the nullable bufferSource is never read.
     */
    @Override public RenderType getRenderType(QueenShadowEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) { return RenderType.m_110473_(texture); }
}
