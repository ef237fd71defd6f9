/*
 * Renders the second-phase queen through GeckoLib: the base model is drawn with the render type
 * from getRenderType, and four layers added in the constructor then run on the same entity. Two
 * glow layers and a stroke layer each re-render the default baked model with a texture taken from
 * ModelQueenPhase2, the second glow with an alpha derived from the entity's f_19797_ value. The
 * chain layer reads the client-side target and trapped flag from the entity and, only when both
 * allow it, draws four quads linking the queen to the target and three camera-facing rings above
 * the target. All of that extra geometry is expressed relative to the queen's interpolated
 * position, not in world coordinates.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.client.model.ModelQueenPhase2;
import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * QueenPhase2的GeckoLib渲染器
 * 功能：
 * 1. 渲染GeckoLib动画模型
 * 2. 渲染双层发光层（基于动画模型调用）
 * 3. 渲染纹理描边层（基于动画模型调用）
 * 4. 目标被困时渲染四条金色链条和三层束缚圈
 */
public class QueenPhase2Renderer extends GeoEntityRenderer<QueenPhase2Entity> {

    // 束缚圈使用的纹理
    private static final ResourceLocation CHAIN_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/chain.png");

    // 链条使用的拉扯效果纹理
    private static final ResourceLocation STRETCH_TEXTURE = new ResourceLocation("lwwwwmod",
            "textures/entity/stretch_effect.png");

    public QueenPhase2Renderer(EntityRendererProvider.Context context) {
        // Every layer casts getGeoModel() back to ModelQueenPhase2, so the model passed here must
        // stay that type or each layer's cast throws ClassCastException.
        super(context, new ModelQueenPhase2());

        // 添加四层渲染
        this.addRenderLayer(new GlowLayer1(this));
        // Layers are added in this order, so the second glow, stroke and chain passes follow the
        // first glow pass.
        this.addRenderLayer(new GlowLayer2(this));
        this.addRenderLayer(new StrokeLayer(this));
        this.addRenderLayer(new ChainLayer(this));
    }

    @Override
    public RenderType getRenderType(QueenPhase2Entity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is ignored; the render type is always built from this renderer's
        // m_5478_ result for the entity.
        return RenderType.m_110470_(this.m_5478_(animatable));
    }

    // 发光层1内部类：主要发光纹理
    private static class GlowLayer1 extends GeoRenderLayer<QueenPhase2Entity> {

        public GlowLayer1(GeoEntityRenderer<QueenPhase2Entity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenPhase2Entity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取发光纹理
            ModelQueenPhase2 model = (ModelQueenPhase2) getRenderer().getGeoModel();
            // The texture is looked up on every frame rather than cached, so the model decides it
            // per call.
            ResourceLocation glowTexture = model.getLightTexture1();
            RenderType glowRenderType = RenderType.m_110488_(glowTexture);

            // The default baked model is re-rendered instead of the bakedModel parameter, with
            // white colour at full alpha and the incoming packedLight.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, glowRenderType, bufferSource.m_6299_(glowRenderType),
                    partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    // 发光层2内部类：次要发光纹理
    private static class GlowLayer2 extends GeoRenderLayer<QueenPhase2Entity> {

        public GlowLayer2(GeoEntityRenderer<QueenPhase2Entity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenPhase2Entity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取发光纹理（第二层）
            ModelQueenPhase2 model = (ModelQueenPhase2) getRenderer().getGeoModel();
            ResourceLocation glowTexture = model.getLightTexture2();
            // Only f_19797_ enters the formula, not partialTick, so the alpha changes only when
            // that value changes. The result is passed as the alpha argument of reRender while the
            // red, green and blue arguments stay at 1.
            float alpha = 0.5f + 0.5f * Mth.m_14031_(animatable.f_19797_ * 0.1f); // 动态透明度
            // This layer uses m_234338_, unlike the first glow layer's m_110488_; the chain quads
            // use the same factory.
            RenderType glowRenderType = RenderType.m_234338_(glowTexture);
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, glowRenderType, glowBuffer,
                    partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, alpha);
        }
    }

    // 描边渲染层内部类：纹理描边层
    private static class StrokeLayer extends GeoRenderLayer<QueenPhase2Entity> {

        public StrokeLayer(GeoEntityRenderer<QueenPhase2Entity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenPhase2Entity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取描边纹理（第三层）
            int fullbrightLight = 15728880;

            ModelQueenPhase2 model = (ModelQueenPhase2) getRenderer().getGeoModel();

            ResourceLocation strokeTexture = model.getStrokeTexture();

            // Same render type factory as the first glow layer, but with the stroke texture.
            RenderType strokeRenderType = RenderType.m_110488_(strokeTexture);

            poseStack.m_85836_();
            // Called on the renderType parameter handed to the layer, not on strokeRenderType; the
            // m_110188_ call after reRender uses that same object.
            renderType.m_110185_();

            // fullbrightLight replaces the incoming packedLight, so the stroke ignores the light
            // level at the entity.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
                    animatable, strokeRenderType, bufferSource.m_6299_(strokeRenderType),
                    partialTick, fullbrightLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

            // These two calls run in the reverse order of the two before reRender, pairing
            // m_85849_ with m_85836_ and m_110188_ with m_110185_.
            poseStack.m_85849_();
            renderType.m_110188_();
        }
    }

    // 链条和束缚圈渲染层内部类：目标被困时绘制四条金色链条和束缚圈
    private static class ChainLayer extends GeoRenderLayer<QueenPhase2Entity> {

        public ChainLayer(GeoEntityRenderer<QueenPhase2Entity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, QueenPhase2Entity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {

            // 获取客户端同步的目标实体
            LivingEntity target = animatable.getClientTarget();
            // Both the target and this flag come from the entity's client-side accessors, so the
            // layer itself keeps no state between frames.
            boolean isTargetTrapped = animatable.isTargetTrappedForClient();

            // 只有在目标存在、存活且被困时才进行渲染
            if (target != null && target.m_6084_() && isTargetTrapped) {
                // Chains are submitted before rings, and each gets its own consumer from
                // bufferSource.
                renderUltraSimpleConnectionChains(animatable, target, partialTick, poseStack, bufferSource);

                renderSimpleContainmentRings(animatable, target, partialTick, poseStack, bufferSource);
            }
        }

        /**
         * 渲染从Queen2连接到目标的四条链条
         */
        private void renderUltraSimpleConnectionChains(QueenPhase2Entity queen2, LivingEntity target,
                                                       float partialTick, PoseStack poseStack,
                                                       MultiBufferSource bufferSource) {
            // Queen2链条起点高度
            Vec3 queen2Pos = new Vec3(
                    Mth.m_14139_(partialTick, queen2.f_19790_, queen2.m_20185_()),
                    Mth.m_14139_(partialTick, queen2.f_19791_, queen2.m_20186_()) + queen2.m_20206_() * 0.8,
                    Mth.m_14139_(partialTick, queen2.f_19792_, queen2.m_20189_())
            );

            // 目标眼睛高度
            Vec3 targetPos = new Vec3(
                    Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_()),
                    Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_()) + target.m_20192_(),
                    Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_())
            );

            // One consumer serves all four chains because they share the same render type and
            // texture.
            VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_234338_(STRETCH_TEXTURE));

            // 为四个方向渲染链条
            for (int i = 0; i < 4; i++) {
                // i from 0 to 3 gives angles 0, π/2, π and 3π/2, one link point per quarter turn.
                float angle = (float) (2 * Math.PI * i / 4); // 90度间隔

                // Link points sit on a fixed 1.5-block circle around the queen, whatever her size.
                double queen2OffsetX = Math.cos(angle) * 1.5;
                double queen2OffsetZ = Math.sin(angle) * 1.5;

                AABB targetAABB = target.m_20191_();
                // The larger of m_82362_ and m_82385_ is scaled by 0.8; a box with both values at
                // 0.6 gives a radius of 0.48 around the target.
                double targetRadius = Math.max(targetAABB.m_82362_(), targetAABB.m_82385_()) * 0.8;
                double targetOffsetX = Math.cos(angle) * targetRadius;
                double targetOffsetZ = Math.sin(angle) * targetRadius;

                Vec3 queen2LinkPoint = queen2Pos.m_82520_(queen2OffsetX, 0, queen2OffsetZ);
                Vec3 targetLinkPoint = targetPos.m_82520_(targetOffsetX, 0, targetOffsetZ);

                // 转换为相对Queen2位置的坐标
                Vec3 origin = queen2Pos.m_82520_(0, -queen2.m_20206_() * 0.8, 0);
                // Subtracting origin removes the 0.8 * m_20206_ lift again, so for i = 0 and
                // m_20206_ = 3 the start is (1.5, 2.4, 0) relative to the queen's interpolated
                // position.
                Vec3 start = queen2LinkPoint.m_82546_(origin);
                Vec3 end = targetLinkPoint.m_82546_(origin);

                // Colour components are fed to m_6122_ in array order, so the fourth value, 255,
                // is the alpha.
                int[] goldColor = {255, 215, 0, 255};
                // A width of 1.2 becomes an offset of 0.6 along right and 0.18 along up in
                // renderUltraSimpleLine.
                renderUltraSimpleLine(poseStack, vertexConsumer, start, end, 1.2f, goldColor);
            }
        }

        /**
         * 以一个带宽度的四边形渲染线条
         */
        private void renderUltraSimpleLine(PoseStack poseStack, VertexConsumer consumer,
                                           Vec3 start, Vec3 end, float lineWidth, int[] color) {
            // Both exits of this method call m_85849_ once to match this call, keeping the
            // caller's pose stack level unchanged.
            poseStack.m_85836_();

            Vec3 lineVec = end.m_82546_(start);
            double lineLength = lineVec.m_82553_();
            // Links shorter than 0.001 are skipped, which also avoids passing a near-zero vector
            // to m_82541_ below.
            if (lineLength < 0.001) {
                poseStack.m_85849_();
                return;
            }

            Vec3 direction = lineVec.m_82541_();

            // 计算垂直于线条方向的右向量和上向量，方向接近竖直时改用X轴
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 right = direction.m_82537_(up).m_82541_();
            // The (1,0,0) fallback is used only when the first result's m_82553_ value is under
            // 0.1.
            if (right.m_82553_() < 0.1) {
                right = direction.m_82537_(new Vec3(1, 0, 0)).m_82541_();
            }
            // up is rebuilt from right and direction and is used both for the vertex offsets and
            // as every vertex normal.
            up = right.m_82537_(direction).m_82541_();

            float halfWidth = lineWidth * 0.5f;

            // After this translation the quad's near end sits at the local origin and its far end
            // at lineVec.
            poseStack.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);
            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f poseMatrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();

            Vec3 rightOffset = right.m_82490_(halfWidth);
            // The up offset is 0.3 of the half width, so with 1.2 the quad's ends are shifted 0.18
            // along up.
            Vec3 upOffset = up.m_82490_(halfWidth * 0.3f);

            // 四个顶点
            Vec3 v0 = new Vec3(0, 0, 0).m_82546_(rightOffset).m_82546_(upOffset);
            Vec3 v1 = new Vec3(0, 0, 0).m_82549_(rightOffset).m_82546_(upOffset);
            // The near corners are shifted down along up and the far corners up, so the quad is
            // tilted rather than flat along the link.
            Vec3 v2 = lineVec.m_82549_(rightOffset).m_82549_(upOffset);
            Vec3 v3 = lineVec.m_82546_(rightOffset).m_82549_(upOffset);

            // All four vertices share the colour, the OverlayTexture.f_118083_ overlay, packed
            // light 15728880 and normal; UVs run (0,1), (1,1), (1,0), (0,0) around the quad.
            consumer.m_252986_(poseMatrix, (float)v0.f_82479_, (float)v0.f_82480_, (float)v0.f_82481_)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(0, 1)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)up.f_82479_, (float)up.f_82480_, (float)up.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, (float)v1.f_82479_, (float)v1.f_82480_, (float)v1.f_82481_)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(1, 1)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)up.f_82479_, (float)up.f_82480_, (float)up.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, (float)v2.f_82479_, (float)v2.f_82480_, (float)v2.f_82481_)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(1, 0)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)up.f_82479_, (float)up.f_82480_, (float)up.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, (float)v3.f_82479_, (float)v3.f_82480_, (float)v3.f_82481_)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(0, 0)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)up.f_82479_, (float)up.f_82480_, (float)up.f_82481_)
                    .m_5752_();

            poseStack.m_85849_();
        }

        /**
         * 在目标上方渲染束缚圈
         */
        private void renderSimpleContainmentRings(QueenPhase2Entity queen2, LivingEntity target,
                                                  float partialTick, PoseStack poseStack,
                                                  MultiBufferSource bufferSource) {
            // The layer's pose stack already sits at the queen, so the centre is given relative to her.
            Vec3 queen2Pos = new Vec3(
                    Mth.m_14139_(partialTick, queen2.f_19790_, queen2.m_20185_()),
                    Mth.m_14139_(partialTick, queen2.f_19791_, queen2.m_20186_()),
                    Mth.m_14139_(partialTick, queen2.f_19792_, queen2.m_20189_())
            );

            // The ring centre is placed 2.0 above the target's m_20192_ height, using the same
            // partialTick interpolation as the chain end points.
            Vec3 targetPos = new Vec3(
                    Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_()),
                    Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_()) + target.m_20192_() + 2.0,
                    Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_())
            );

            // Subtracting the queen's unlifted interpolated position turns the target point into
            // an offset from her.
            Vec3 queenRelativePos = targetPos.m_82546_(queen2Pos);
            AABB targetAABB = target.m_20191_();
            double targetWidth = Math.max(targetAABB.m_82362_(), targetAABB.m_82385_());

            // Rings take a separate consumer because they use CHAIN_TEXTURE rather than the chain
            // texture.
            VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_234338_(CHAIN_TEXTURE));

            renderBasicContainmentRings(poseStack, vertexConsumer, queenRelativePos, targetWidth, partialTick);
        }

        /**
         * 面向相机渲染三层静态束缚圈
         */
        private void renderBasicContainmentRings(PoseStack poseStack, VertexConsumer consumer,
                                                 Vec3 queenRelativePos, double targetWidth, float partialTick) {
            // Matched by m_85849_ at the end so the translation and camera rotations do not leak
            // into later rendering.
            poseStack.m_85836_();

            poseStack.m_85837_(queenRelativePos.f_82479_, queenRelativePos.f_82480_, queenRelativePos.f_82481_);

            // 面向玩家相机
            float yRot = -Minecraft.m_91087_().f_91063_.m_109153_().m_90590_();
            float xRot = Minecraft.m_91087_().f_91063_.m_109153_().m_90589_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(xRot));

            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f poseMatrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();

            Vec3 normal = new Vec3(0, 0, 1);

            // A target width of 0.6 gives a base radius of 1.5.
            float horizontalRadius = (float)(targetWidth * 2.5);
            int segments = 24;

            for (int ring = 0; ring < 3; ring++) {
                // The multipliers 0.8, 1.1 and 1.4 give radii 1.2, 1.65 and 2.1 for that 1.5 base.
                float ringRadius = horizontalRadius * (0.8f + ring * 0.3f);

                // The alpha falls from 255 to 230 to 200 from the inner ring outward.
                int[] ringColor;
                if (ring == 0) {
                    ringColor = new int[]{255, 100, 0, 255}; // 橙红
                } else if (ring == 1) {
                    ringColor = new int[]{255, 215, 0, 230}; // 金色
                } else {
                    ringColor = new int[]{255, 165, 0, 200}; // 橙色
                }

                // All three rings share one pose and normal matrix, so they lie in the same plane
                // and differ only in radius and colour.
                renderBasicRing(consumer, poseMatrix, normalMatrix, normal, ringRadius, segments, ringColor);
            }

            poseStack.m_85849_();
        }

        /**
         * 按分段渲染一个环形
         */
        private void renderBasicRing(VertexConsumer consumer, Matrix4f poseMatrix, Matrix3f normalMatrix,
                                     Vec3 normal, float radius, int segments, int[] color) {
            // The band width is fixed at 0.4 for every ring, whatever its radius.
            float ringWidth = 0.4f;

            for (int i = 0; i < segments; i++) {
                float angle1 = (float) (2 * Math.PI * i / segments);
                // For the last segment angle2 is exactly 2π, so the ring closes on the first
                // segment's start angle.
                float angle2 = (float) (2 * Math.PI * (i + 1) / segments);

                float x1 = Mth.m_14089_(angle1) * radius;
                float y1 = Mth.m_14031_(angle1) * radius;
                float x2 = Mth.m_14089_(angle2) * radius;
                float y2 = Mth.m_14031_(angle2) * radius;

                float midAngle = (angle1 + angle2) * 0.5f;
                // The normal is built per segment from the middle angle with z at 0; it is passed
                // on in place of the normal parameter.
                Vec3 segmentNormal = new Vec3(Mth.m_14089_(midAngle), Mth.m_14031_(midAngle), 0);

                renderRingSegmentQuad(consumer, poseMatrix, normalMatrix, segmentNormal,
                        x1, y1, x2, y2, ringWidth, color);
            }
        }

        // 渲染单段圆环的四边形，沿线段法向两侧扩展宽度
        private void renderRingSegmentQuad(VertexConsumer consumer, Matrix4f poseMatrix, Matrix3f normalMatrix,
                                           Vec3 normal, float x1, float y1, float x2, float y2,
                                           float width, int[] color) {

            float dx = x2 - x1;
            float dy = y2 - y1;
            float segmentLength = (float) Math.sqrt(dx * dx + dy * dy);

            // Zero-length segments are skipped so the division below never divides by zero.
            if (segmentLength < 0.001f) return;

            // (-dy, dx) divided by the length is a unit perpendicular; dx = 0 and dy = 0.3 give
            // (-1, 0), so the edges sit 0.2 either side in x.
            float perpX = -dy / segmentLength;
            float perpY = dx / segmentLength;

            float halfWidth = width * 0.5f;

            // v1 and v4 lie on the +perp side and v2 and v3 on the -perp side, so emitting v1 to
            // v4 in order walks around the quad without crossing.
            float v1x = x1 + perpX * halfWidth;
            float v1y = y1 + perpY * halfWidth;
            float v2x = x1 - perpX * halfWidth;
            float v2y = y1 - perpY * halfWidth;
            float v3x = x2 - perpX * halfWidth;
            float v3y = y2 - perpY * halfWidth;
            float v4x = x2 + perpX * halfWidth;
            float v4y = y2 + perpY * halfWidth;

            // Every vertex has z = 0 in the camera-facing plane, and UVs run (0,0), (1,0), (1,1),
            // (0,1).
            consumer.m_252986_(poseMatrix, v1x, v1y, 0)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(0, 0)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, v2x, v2y, 0)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(1, 0)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, v3x, v3y, 0)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(1, 1)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
                    .m_5752_();

            consumer.m_252986_(poseMatrix, v4x, v4y, 0)
                    .m_6122_(color[0], color[1], color[2], color[3])
                    .m_7421_(0, 1)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normalMatrix, (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
                    .m_5752_();
        }
    }
}
