/*
 * Draws the suitcase entity through GeckoLib, sets two inherited fields to 0.55 and 0.6 once
 * built, and replaces the yaw used to turn the model with one blended from the entity's last and
 * current facing.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.TreasureHuntSuitcaseModel;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TreasureHuntSuitcaseRenderer extends GeoEntityRenderer<TreasureHuntSuitcaseEntity> {

    public TreasureHuntSuitcaseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TreasureHuntSuitcaseModel());
        this.f_114477_ = 0.55f;
        this.f_114478_ = 0.6f;
    }

    /**
     * For example, a previous yaw of 10 and a current yaw of 30 at partialTick 0.5 give 20, which
     * is passed on in place of rotationYaw.
     */
    @Override
    protected void applyRotations(TreasureHuntSuitcaseEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // 不使用传入的 rotationYaw，而是用实体上一刻与当前的 Y 轴朝向重新计算。
        // 按 partialTick（渲染帧在游戏刻之间的位置）对角度插值，得到平滑的中间朝向。
        final float bodyYaw = Mth.m_14189_(partialTick, animatable.f_19859_, animatable.m_146908_());

        // 调用父类的方法，但传入我们计算好的、平滑的 bodyYaw 值。
        super.applyRotations(animatable, poseStack, ageInTicks, bodyYaw, partialTick);
    }
}
