/*
 * Re-renders a NeonSerpentEntity's model with the COSMIC render type and shader, which gives it an
 * animated star-field surface. The shader is applied, and uniforms it declares are set from the
 * entity's age and the camera's yaw and pitch. The default baked model is then re-rendered at full
 * brightness with depth testing off and blending on. A finally block turns depth testing back on
 * and releases the shader. Nothing happens when the shader manager has no shader.
 */
package com.norlatix.lwwwwmod.client.renderer.layer;

import com.norlatix.lwwwwmod.api.render.shader.CosmicRenderType;
import com.norlatix.lwwwwmod.api.render.shader.CosmicShaderManager;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 星空遮罩渲染层。
 * <p>
 * 用 COSMIC 程序化着色器重新渲染整个模型 mesh，
 * 使龙身呈现星空动态效果。
 * <p>
 * 着色器参数：time + yaw + pitch + externalScale + opacity
 */
public class StarMaskLayer extends GeoRenderLayer<NeonSerpentEntity> {

    public StarMaskLayer(GeoEntityRenderer<NeonSerpentEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, NeonSerpentEntity animatable,
                       BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        ShaderInstance shader = CosmicShaderManager.getCosmicShader();
        // Returning here, before the try, means no render state is changed when no shader is
        // available.
        if (shader == null) return;

        try {
            // With the depth test off, the star pass is drawn without depth testing until the
            // finally block restores it.
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            shader.m_173363_();

            // 视角方向 uniform
            float yaw = Minecraft.m_91087_().f_91063_.m_109153_().m_90590_();
            float pitch = Minecraft.m_91087_().f_91063_.m_109153_().m_90589_();

            // Each uniform is set only if the shader declares it. time advances 0.02 per tick,
            // e.g. 100 ticks gives 2.0, and yaw and pitch are converted from degrees to radians,
            // e.g. 90 degrees gives about 1.5708.
            if (shader.m_173348_("time") != null)
                shader.m_173348_("time").m_5985_((animatable.f_19797_ + partialTick) * 0.020f);
            if (shader.m_173348_("yaw") != null)
                shader.m_173348_("yaw").m_5985_(yaw * 0.017453292F);
            if (shader.m_173348_("pitch") != null)
                shader.m_173348_("pitch").m_5985_(pitch * 0.017453292F);
            if (shader.m_173348_("externalScale") != null)
                shader.m_173348_("externalScale").m_5985_(1.0f);
            if (shader.m_173348_("opacity") != null)
                shader.m_173348_("opacity").m_5985_(1.0f);

            // 以 COSMIC RenderType 重新渲染整个 mesh
            VertexConsumer cosmicConsumer = bufferSource.m_6299_(CosmicRenderType.COSMIC);
            // Renders the animatable's default baked model instead of the one passed in, using
            // light 0xF000F0, no overlay and white, fully opaque colour, regardless of the
            // incoming packedLight.
            getRenderer().reRender(getDefaultBakedModel(animatable),
                    poseStack, bufferSource, animatable,
                    CosmicRenderType.COSMIC, cosmicConsumer,
                    partialTick, 0xF000F0, OverlayTexture.f_118083_,
                    1.0f, 1.0f, 1.0f, 1.0f);

        } finally {
            RenderSystem.enableDepthTest();
            shader.m_173362_();
        }
    }
}
