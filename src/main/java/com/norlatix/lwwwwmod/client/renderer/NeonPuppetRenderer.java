/*
 * Renders the neon puppet at 1.3 times size with four GeckoLib layers: a glow pass at fixed
 * brightness, a translucent pass whose alpha pulses with time, teleport trails flagged
 * isPurpleTrail, and two sideways ghost copies while the entity is immune-flashing. Before each
 * draw, m_7392_ ages and spawns the entity's teleport trails, a list owned by the entity and read
 * by the trail layer. lastTrailTick limits those updates to one per entity per tick even when
 * several frames fall in it. While immune-flashing, the body pass changes render type and lowers
 * its alpha, and the ghost layer moves copies out and back over the flash progress.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.NeonPuppetModel;
import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 霓虹傀儡渲染器
 */
public class NeonPuppetRenderer extends GeoEntityRenderer<NeonPuppetEntity> {

    /**
     * GLOW_TEXTURE and TRANSLUCENT_TEXTURE feed the glow and translucent layers; the trail and
     * ghost layers draw with BASE_TEXTURE instead.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_puppet_2.png");
    private static final ResourceLocation TRANSLUCENT_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_puppet_3.png");
    /** 残影使用与本体相同的皮肤贴图（半透明彩色残影） */
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation("lwwwwmod", "textures/entity/neon_puppet.png");

    /** 此渲染器管理的最大残影数量 */
    private static final int MAX_TRAILS = 4;

    /** Game tick at which each entity's trails were last updated. */
    private final Map<NeonPuppetEntity, Integer> lastTrailTick = new WeakHashMap<>();

    /** 模型缩放倍率 */
    private static final float MODEL_SCALE = 1.30f;

    public NeonPuppetRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NeonPuppetModel());
        // Layers run in this registration order, all inside the scale that m_7392_ sets up.
        addRenderLayer(new NeonPuppetGlowLayer(this));
        addRenderLayer(new NeonPuppetTranslucentLayer(this));
        addRenderLayer(new NeonPuppetTeleportTrailLayer(this));
        addRenderLayer(new NeonPuppetImmuneAfterimageLayer(this));
    }

    /**
     * Trails are updated before drawing so the trail layer sees this tick's list; the base call is
     * then wrapped by m_85836_ and m_85849_ with MODEL_SCALE set between them, so the scale covers
     * the model and every layer drawn by super.m_7392_.
     */
    @Override
    public void m_7392_(NeonPuppetEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 在客户端更新残影列表
        if (entity.m_9236_().m_5776_()) {
            // Called every render call, but trails are updated at most once per game tick.
            updateTeleportTrails(entity, partialTicks);
        }

        // Apply model scale
        poseStack.m_85836_();
        // Uniform 1.30 on all three axes; translations added by layers during super.m_7392_ are
        // multiplied by it as well.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public void actuallyRender(PoseStack poseStack, NeonPuppetEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Only the main body pass gets the lowered alpha; layer passes arrive through reRender
        // with isReRender true and keep the alpha their own layer chose.
        if (!isReRender && animatable.isImmuneFlashing()) {
            alpha = getImmuneBodyAlpha(animatable, partialTick);
        }

        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * fadeIn ramps over the first 0.15 of flash progress and fadeOut over the last 0.25, each
     * passed to Mth.m_14036_ with bounds 0 and 1; the smaller of the two drives the dip, and 1 -
     * 0.6 * factor gives 1.0 at factor 0 and 0.4 at factor 1.
     */
    private static float getImmuneBodyAlpha(NeonPuppetEntity animatable, float partialTick) {
        float p = animatable.getImmuneFlashProgress(partialTick);

        float fadeIn = Mth.m_14036_(p / 0.15f, 0.0f, 1.0f);
        float fadeOut = Mth.m_14036_((1.0f - p) / 0.25f, 0.0f, 1.0f);
        float factor = Math.min(fadeIn, fadeOut);

        return 1.0f - 0.60f * factor;
    }

    @Override
    public RenderType getRenderType(NeonPuppetEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // While flashing, the body uses RenderType.m_110473_, the factory the translucent, trail
        // and ghost layers share, so the alpha set in actuallyRender is drawn under that type;
        // otherwise GeckoLib's default is kept.
        if (animatable.isImmuneFlashing()) {
            return RenderType.m_110473_(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    /**
     * The list is edited in place, so the trail layer reads the same aged entries. put stores the
     * current tick before the check, and a previous value equal to it means this tick is done: a
     * second frame at tick 120 returns at once. A null previous value means this entity has no
     * entry yet, since the weak map drops entries for entities no longer referenced, and the
     * update runs.
     */
    private void updateTeleportTrails(NeonPuppetEntity entity, float partialTick) {
        List<NeonPuppetEntity.TeleportTrail> trails = entity.getTeleportTrails();
        Integer lastTick = lastTrailTick.put(entity, entity.f_19797_);
        if (lastTick != null && lastTick == entity.f_19797_) return;

        // Walking backwards keeps indices valid during removal; a trail is dropped on the
        // increment that makes age reach maxAge, so maxAge 13 removes it when age becomes 13.
        for (int i = trails.size() - 1; i >= 0; i--) {
            NeonPuppetEntity.TeleportTrail trail = trails.get(i);
            trail.age++;
            if (trail.age >= trail.maxAge) {
                trails.remove(i);
            }
        }

        // New trails appear only on ticks where isTeleporting() is true and getTeleportTick() is
        // 0; each such tick adds one pair.
        if (entity.isTeleporting() && entity.getTeleportTick() == 0) {
            // 最多保留 MAX_TRAILS 个残影（旧的优先被移除）
            while (trails.size() > MAX_TRAILS - 2) {
                // Trimming to MAX_TRAILS - 2 = 2 before adding two caps the list at 4: with 3
                // trails, index 0 goes once, then the pair brings it to 4.
                trails.remove(0);
            }

            float yaw = entity.getTeleportYaw();
            // Both trails start at the entity's current position and teleport yaw; they differ in
            // the fifth and seventh arguments, -1.5 with true versus 1.5 with false.
            trails.add(new NeonPuppetEntity.TeleportTrail(
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), yaw,
                -1.5f, 13, true, 0.8f, true
            ));
            trails.add(new NeonPuppetEntity.TeleportTrail(
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), yaw,
                1.5f, 13, false, 0.8f, true
            ));
        }
    }

    // ==================== 渲染层 ====================

    private static class NeonPuppetGlowLayer extends GeoRenderLayer<NeonPuppetEntity> {
        public NeonPuppetGlowLayer(GeoEntityRenderer<NeonPuppetEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonPuppetEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // The constant in fullbright replaces packedLight, so the glow ignores the light at
            // the entity's position, and the type comes from RenderType.m_234338_.
            int fullbright = 0x00F000F0;
            RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, fullbright, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static class NeonPuppetTranslucentLayer extends GeoRenderLayer<NeonPuppetEntity> {
        public NeonPuppetTranslucentLayer(GeoEntityRenderer<NeonPuppetEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonPuppetEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Adding partialTick to the tick count lets the pulse move between ticks; alpha is 0.3
            // plus 0.3 times Mth.m_14031_(time * 0.1).
            float time = animatable.f_19797_ + partialTick;
            float alpha = 0.3f + 0.3f * Mth.m_14031_(time * 0.1f);
            RenderType translucentRenderType = RenderType.m_110473_(TRANSLUCENT_TEXTURE);
            VertexConsumer translucentBuffer = bufferSource.m_6299_(translucentRenderType);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, translucentRenderType, translucentBuffer, partialTick, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, alpha);
        }
    }

    private static class NeonPuppetTeleportTrailLayer extends GeoRenderLayer<NeonPuppetEntity> {
        public NeonPuppetTeleportTrailLayer(GeoEntityRenderer<NeonPuppetEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonPuppetEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            List<NeonPuppetEntity.TeleportTrail> trails = animatable.getTeleportTrails();
            // With no trails, nothing is drawn and no buffer is requested.
            if (trails.isEmpty()) return;

            BakedGeoModel model = getDefaultBakedModel(animatable);
            int fullBrightness = 0x00F000F0;

            // Trails without isPurpleTrail stay in the list and keep aging but are never drawn
            // here.
            for (NeonPuppetEntity.TeleportTrail trail : trails) {
                if (trail.isPurpleTrail)
                    renderTrail(poseStack, bufferSource, animatable, model, trail, partialTick, fullBrightness, packedOverlay);
            }
        }

        private void renderTrail(PoseStack poseStack, MultiBufferSource bufferSource, NeonPuppetEntity animatable, BakedGeoModel model, NeonPuppetEntity.TeleportTrail trail, float partialTick, int packedLight, int packedOverlay) {
            // Progress runs from 0 toward 1 over the trail's life: age 6, partialTick 0.5 and
            // maxAge 13 give 0.5, so alpha is half of startAlpha; late in life alpha falls under
            // 0.01 and the draw is skipped.
            float progress = (trail.age + partialTick) / trail.maxAge;
            float alpha = trail.startAlpha * (1.0f - progress);
            if (alpha < 0.01f) return;

            float offsetProgress = progress * 0.3f;
            if (offsetProgress > 0.25f) offsetProgress = 0.1f;

            float horizontalOffset;
            if (trail.moveLeftToRight)
                horizontalOffset = trail.startHorizontalOffset * (0.5f - offsetProgress);
            else
                horizontalOffset = trail.startHorizontalOffset * (0.5f - offsetProgress);

            poseStack.m_85836_();

            // Translates by the difference between the trail's start point and the entity's
            // current coordinates.
            float xOffset = (float) (trail.startX - animatable.m_20185_());
            float yOffset = (float) (trail.startY - animatable.m_20186_());
            float zOffset = (float) (trail.startZ - animatable.m_20189_());
            poseStack.m_252880_(xOffset, yOffset, zOffset);

            // startYaw is taken as degrees and multiplied by pi/180; the sideways shift follows
            // (Mth.m_14089_(yawRad), Mth.m_14031_(yawRad)) in the x-z plane, scaled by
            // horizontalOffset.
            float yawRad = trail.startYaw * 0.017453292f;
            float perpX = Mth.m_14089_(yawRad);
            float perpZ = Mth.m_14031_(yawRad);
            float horizontalX = perpX * horizontalOffset;
            float horizontalZ = perpZ * horizontalOffset;
            poseStack.m_252880_(horizontalX, 0, horizontalZ);

            // Scale shrinks from 1.0 at progress 0 to 0.8 at progress 1; progress 0.5 gives 0.9.
            float scale = 0.8f + 0.2f * (1.0f - progress);
            poseStack.m_85841_(scale, scale, scale);

            // 用与本体相同的贴图渲染为半透明彩色残影
            float r = 0.8f, g = 0.3f, b = 0.7f;
            // Draws the body's own texture tinted by r, g, b with the faded alpha; packedLight
            // here carries the full brightness value from render.
            RenderType trailRenderType = RenderType.m_110473_(BASE_TEXTURE);
            VertexConsumer trailBuffer = bufferSource.m_6299_(trailRenderType);
            getRenderer().reRender(model, poseStack, bufferSource, animatable, trailRenderType, trailBuffer, partialTick, packedLight, packedOverlay, r, g, b, alpha);

            poseStack.m_85849_();
        }
    }

    /**
     * Two tinted copies of the body, one per side, are drawn only while immune-flashing; their
     * offset and alpha both come from flash progress p.
     */
    private static class NeonPuppetImmuneAfterimageLayer extends GeoRenderLayer<NeonPuppetEntity> {
        private static final float SIDE_DISTANCE = 0.8f;
        private static final float OUT_END = 0.5f;
        private static final float BACK_END = 0.8f;
        private static final float START_ALPHA = 0.55f;
        // 用于 reRender 调用（仅传递 RGB 调色盘，alpha 由 START_ALPHA * fade 控制实际透明度）
        private static final float GHOST_R = 0.8f, GHOST_G = 0.3f, GHOST_B = 0.7f;

        public NeonPuppetImmuneAfterimageLayer(GeoEntityRenderer<NeonPuppetEntity> renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, NeonPuppetEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            if (!animatable.isImmuneFlashing()) return;

            float p = animatable.getImmuneFlashProgress(partialTick);
            float alpha = getGhostAlpha(p);
            if (alpha <= 0.01f) return;

            // 渲染层处于 m_7392_ 的整体缩放之内，除以 MODEL_SCALE 抵消放大，使侧移距离不受缩放影响
            float sideOffset = getSideOffset(p) / MODEL_SCALE;

            RenderType ghostRenderType = RenderType.m_110473_(BASE_TEXTURE);
            VertexConsumer ghostBuffer = bufferSource.m_6299_(ghostRenderType);

            int fullbright = 0x00F000F0;

            // side 0 gives s = -1 and side 1 gives s = +1, mirroring the copies along x; each copy
            // sits in its own m_85836_/m_85849_ pair so the first shift is gone before the second.
            for (int side = 0; side < 2; side++) {
                float s = (side == 0) ? -1.0f : 1.0f;

                poseStack.m_85836_();
                poseStack.m_252880_(sideOffset * s, 0.0f, 0.0f);

                // Uses the bakedModel handed to the layer rather than getDefaultBakedModel, and
                // fullbright in place of packedLight.
                getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, ghostRenderType, ghostBuffer, partialTick, fullbright, packedOverlay, GHOST_R, GHOST_G, GHOST_B, alpha);

                poseStack.m_85849_();
            }
        }

        /**
         * Out until OUT_END, back until BACK_END, then 0: p = 0.25 gives t = 0.5 and 0.8 * 0.75 =
         * 0.6; p = 0.5 peaks at 0.8; p = 0.65 gives t = 0.5 and 0.8 * 0.75 = 0.6; above 0.8 the
         * copies overlap the body.
         */
        private static float getSideOffset(float p) {
            if (p <= OUT_END) {
                float t = p / OUT_END;
                return SIDE_DISTANCE * (1.0f - (1.0f - t) * (1.0f - t));
            } else if (p <= BACK_END) {
                float t = (p - OUT_END) / (BACK_END - OUT_END);
                return SIDE_DISTANCE * (1.0f - t * t);
            } else {
                return 0.0f;
            }
        }

        /**
         * fadeIn covers the first 0.1 of progress and fadeOut the last 0.25, each passed to
         * Mth.m_14036_ with bounds 0 and 1; when both are 1 the ghosts draw at 0.55, and render
         * skips values at or below 0.01.
         */
        private static float getGhostAlpha(float p) {
            float fadeIn = Mth.m_14036_(p / 0.1f, 0.0f, 1.0f);
            float fadeOut = Mth.m_14036_((1.0f - p) / 0.25f, 0.0f, 1.0f);
            return START_ALPHA * fadeIn * fadeOut;
        }
    }
}
