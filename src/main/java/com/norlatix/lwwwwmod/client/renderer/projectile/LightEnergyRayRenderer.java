/*
 * Draws a LightEnergyRayEntity as one flat textured square rather than a model. m_7392_ applies
 * two rotations to the pose, reads the resulting matrix and emits four corners through vertex,
 * which gives every corner the same color, overlay, FULL_BRIGHT value and normal. m_5478_ hands
 * out the same TEXTURE that the square is drawn with.
 */
package com.norlatix.lwwwwmod.client.renderer.projectile;

import com.norlatix.lwwwwmod.entity.projectile.LightEnergyRayEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * 光能射线渲染器 - 使用平面渲染
 */
public class LightEnergyRayRenderer extends EntityRenderer<LightEnergyRayEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/light_energy_ray.png");
    /**
     * Half the square's side: corners sit at plus or minus 0.35, so the square is 0.7 units
     * across.
     */
    private static final float SIZE = 0.35f;
    private static final int FULL_BRIGHT = 15728880;

    public LightEnergyRayRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(LightEnergyRayEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        
        // Both rotations must come before the matrix is read below, because vertex bakes that
        // matrix into every corner.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_234338_(TEXTURE));
        
        // Corners go around the square in order; v is 1 on the lower edge and 0 on the upper one,
        // so the texture's top row lands at y = +SIZE, and every call passes alpha 1.0f.
        vertex(consumer, matrix, -SIZE, -SIZE, 0.0f, 0.0f, 1.0f, 1.0f);
        vertex(consumer, matrix, SIZE, -SIZE, 0.0f, 1.0f, 1.0f, 1.0f);
        vertex(consumer, matrix, SIZE, SIZE, 0.0f, 1.0f, 0.0f, 1.0f);
        vertex(consumer, matrix, -SIZE, SIZE, 0.0f, 0.0f, 0.0f, 1.0f);
        
        poseStack.m_85849_();
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, float alpha) {
        consumer.m_252986_(matrix, x, y, z).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0f, 0.0f, 1.0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(LightEnergyRayEntity entity) {
        return TEXTURE;
    }
}
