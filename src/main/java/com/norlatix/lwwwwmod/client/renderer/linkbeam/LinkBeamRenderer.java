/*
 * Draws the client-side look of a linked beam between points: updateBeam stores one state object
 * per caster and point list in a concurrent map, and a phase value of 3 removes that entry. On
 * each frame, at the tripwire-block stage, onRenderLevel shifts the pose by the negative camera
 * position. It then makes two passes over the map: a flat-color pass for spheres, rings, laser
 * tubes, connect bursts and chain decorations, and an eye-texture pass drawn with depth testing
 * off. Phases 0, 1, 4 and 2 pick sizes and alphas from the tick progress held in each entry, while
 * wall-clock milliseconds drive the connect wave, the wobble and all rotations.
 */
package com.norlatix.lwwwwmod.client.renderer.linkbeam;

import com.norlatix.lwwwwmod.client.renderer.util.DarkMagicRender;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 联结光束渲染器
 * 负责渲染点形态、光束和连线
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LinkBeamRenderer {
    // ========== 客户端光束跟踪 ==========
    private static final Map<String, ActiveLinkBeamClient> ACTIVE_BEAMS = new ConcurrentHashMap<>();
    
    /**
     * Point and link colors share one base with full alpha; fadeOutAlpha and linkAlpha scale that
     * alpha down, while modulate can raise both RGB and alpha by the line gain (for example red 62
     * times 2.4 gives 149).
     */
    private static final Color POINT_COLOR = new Color(0x3E, 0x00, 0x00, 255);   // 点基色（深红）
    private static final Color LINK_COLOR = new Color(0x3E, 0x00, 0x00, 255);    // 连线基色（暗红）
    /**
     * Full-red base for the flickering beam that is drawn only during phase 2.
     */
    private static final Color SPARK_COLOR = new Color(0xFF, 0x00, 0x00, 255);

    // 以 UP 为轴的基向量，供点缀效果复用
    private static final Vec3[] GROUND_BASIS = DarkMagicRender.basis(DarkMagicRender.UP);

    /**
     * Each point gets a random index into this array when a beam entry is created, and renderEye
     * reads it modulo the array length.
     */
    private static final ResourceLocation[] EYE_TEXTURES = {
            new ResourceLocation("lwwwwmod", "textures/entity/murder_eye_1.png"),
            new ResourceLocation("lwwwwmod", "textures/entity/murder_eye_2.png"),
            new ResourceLocation("lwwwwmod", "textures/entity/murder_eye_3.png"),
    };

    // ========== 球体参数 ==========
    private static final double ORIGIN_SPHERE_RADIUS = 0.5;
    
    // ========== 动画时间 ==========
    private static final float WAVE_SETTLE_TIME = 950f;     // 初连波纹持续时间（ms）
    /**
     * Wobble amplitude before the connect wave; getLinkLineIntensity shrinks it to 45% of this
     * (0.027) once waveAge reaches WAVE_SETTLE_TIME.
     */
    private static final double STEADY_WOBBLE = 0.06;       // 稳定状态下的微小波动幅度（~6%）
    /**
     * The burst is drawn only while burstTicks is in [0, 12), which is the first 12 ticks of the
     * linking phase.
     */
    private static final int CONNECT_BURST_TICKS = 12;      // 0.6s 闪光逐渐消失
    /**
     * Divisor for phaseProgress in phase 1 and the span of the link-alpha ramp in getLinkAlpha.
     */
    private static final int LINK_PHASE_TICKS = 60;         // 连线阶段持续 60 ticks
    private static final int FADE_OUT_PHASE_TICKS = 10;     // 连线消散期 10 ticks
    /**
     * The gain is sampled at LINE_SEGMENTS + 1 evenly spaced points, 0 and 1 included, which is
     * why WAVE_LINE_GAIN has 17 entries.
     */
    private static final int LINE_SEGMENTS = 16;            // 沿线增益的分段数
    
    /**
     * By 550 ms the two wave fronts have crossed the whole line and arrivalFade has reached 0, so
     * from then until WAVE_SETTLE_TIME only the wobble term changes the gain.
     */
    private static final float WAVE_TRAVEL_TIME = 550f;     // 波纹传播时间（ms）
    private static final double WAVE_FADE_START = 0.5;      // 波纹行进过半后开始淡出
    private static final double WAVE_PEAK_HEIGHT = 1.55;    // 波峰增益
    
    /**
     * The key is the caster's UUID string plus the list's hashCode, so two calls match only when
     * the point list hashes equally; a different point list for the same caster makes a separate
     * entry.
     */
    private static String generateId(LivingEntity caster, List<Vec3> pointPositions) {
        return caster.m_20148_().toString() + "_" + pointPositions.hashCode();
    }
    
    /**
     * Short form: no connect burst and a preparing phase of 20 ticks.
     */
    public static void updateBeam(LivingEntity caster, List<LivingEntity> targets, int phase, int phaseProgress, 
                                  List<Vec3> pointPositions) {
        updateBeam(caster, targets, phase, phaseProgress, pointPositions, false, 20);
    }

    public static void updateBeam(LivingEntity caster, List<LivingEntity> targets, int phase, int phaseProgress,
                                  List<Vec3> pointPositions, boolean burstOnLink, int pointDuration) {
        String id = generateId(caster, pointPositions);
        // Phase 3 only removes the entry and never creates one, so a late phase-3 update leaves
        // the map unchanged.
        if (phase == 3) {
            ACTIVE_BEAMS.remove(id);
            return;
        }
        ActiveLinkBeamClient existing = ACTIVE_BEAMS.get(id);
        if (existing == null) {
            // The entry is created on the first update for a key; targets, points, burst flag and
            // duration are fixed from that call on, and later calls only change phase and
            // progress.
            ACTIVE_BEAMS.put(id, new ActiveLinkBeamClient(caster, targets, pointPositions, burstOnLink, pointDuration));
            existing = ACTIVE_BEAMS.get(id);
        }
        // phaseProgress must be stored before notePhase, because notePhase copies it into
        // linkTicks while in phase 1.
        existing.phaseProgress = phaseProgress;
        existing.notePhase(phase, System.currentTimeMillis());
        existing.lastUpdateTime = System.currentTimeMillis();
    }
    
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so this filter keeps the beams to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        
        long currentTime = System.currentTimeMillis();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cameraPos = event.getCamera().m_90583_();
        
        // Translating by the negative camera position lets every helper pass plain world
        // coordinates; the matching pop below keeps the shared pose stack balanced.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        
        // 阶段1：纯色渲染
        renderPureColor(poseStack, bufferSource, currentTime, event.getCamera());
        
        // 阶段2：眼睛贴图渲染
        renderTextures(poseStack, bufferSource, currentTime, event.getCamera());
        
        poseStack.m_85849_();
        // Flushes whatever the flat-color pass buffered after the eye pass has already submitted
        // its own batches.
        bufferSource.m_109911_();
    }
    
    // ========================================
    // 阶段1：纯色渲染（不带贴图）
    // ========================================
    private static void renderPureColor(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, 
                                         long currentTime, Camera camera) {
        // One consumer is shared by every beam and every primitive in this pass, so every quad
        // here uses the same render type.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110502_());
        
        for (ActiveLinkBeamClient beam : ACTIVE_BEAMS.values()) {
            // Only the first two points are joined by the link, so entries with fewer points are
            // skipped, as are entries whose caster fails isValid.
            if (!beam.isValid() || beam.pointPositions.size() < 2) continue;
            
            Vec3 point1 = beam.pointPositions.get(0);
            Vec3 point2 = beam.pointPositions.get(1);
            
            int phase = beam.currentPhase;
            int phaseDuration = beam.getPhaseDuration(phase);
            // Normalized progress, e.g. phase 2 with 4 of 10 ticks gives 0.4; the 1.0 branch would
            // apply only if a duration were 0, which pointDuration's minimum of 1 rules out.
            float phaseProgress = phaseDuration > 0 ? (float)beam.phaseProgress / phaseDuration : 1.0f;
            float waveAge = beam.getWaveAge(currentTime);   // 连接建立后的波纹时间(ms)
            int burstTicks = beam.getBurstTicks();          // 连接瞬间光爆计时
            
            // ========== 淡出计算 ==========
            float fadeOutAlpha = 1.0f;
            float fadeOutScale = 1.0f;
            
            // In phase 2, progress 0.4 gives alpha 0.6 and scale 0.8; scale is clamped at 0.5 and
            // alpha at 0, so progress past 1 holds the smallest, invisible state.
            if (phase == 2) { // PHASE_FADE_OUT
                fadeOutAlpha = 1.0f - phaseProgress;
                fadeOutScale = 1.0f - phaseProgress * 0.5f;
                fadeOutAlpha = Math.max(0.0f, Math.min(1.0f, fadeOutAlpha));
                fadeOutScale = Math.max(0.5f, Math.min(1.0f, fadeOutScale));
            }
            
            // ========== 渲染点形态（球体）==========
            for (int i = 0; i < beam.pointPositions.size(); i++) {
                Vec3 point = beam.pointPositions.get(i);
                
                // The scale does not depend on i, so every point of a beam pulses in step; only
                // the arm rotation below differs per point.
                float pointScale = getPointScale(beam, phase, phaseProgress, currentTime, fadeOutScale);
                int alpha = (int)(POINT_COLOR.getAlpha() * fadeOutAlpha);
                Color pointColor = new Color(POINT_COLOR.getRed(), POINT_COLOR.getGreen(), 
                                             POINT_COLOR.getBlue(), alpha);
                
                renderPoint(poseStack, vertexConsumer, point, pointScale, pointColor);

                // 连接瞬间光爆：外扩球壳、光环与射线
                if (beam.burstOnLink) {
                    // renderConnectBurst returns at once outside the first 12 linking ticks, so it
                    // is safe to call on every frame.
                    renderConnectBurst(poseStack, vertexConsumer, point, pointScale, burstTicks, fadeOutAlpha);
                }

                // 暗魔法点缀：外环 + 四条旋转的辐射细线
                double armRotation = currentTime * 0.0012 + i * 1.3;
                DarkMagicRender.ring(poseStack, vertexConsumer, point,
                        GROUND_BASIS[0], GROUND_BASIS[1],
                        pointScale * 1.02, pointScale * 1.16,
                        DarkMagicRender.rgba(255, 44, 36, 0.55f * fadeOutAlpha), 24);
                // Four arms at 90° steps run from the ring's outer edge (1.16 × scale) to 1.45 ×
                // scale, never thinner than 0.03.
                for (int a = 0; a < 4; a++) {
                    double angle = armRotation + (Math.PI / 2.0) * a;
                    Vec3 dir = GROUND_BASIS[0].m_82490_(Math.cos(angle)).m_82549_(GROUND_BASIS[1].m_82490_(Math.sin(angle)));
                    DarkMagicRender.line(poseStack, vertexConsumer,
                            point.m_82549_(dir.m_82490_(pointScale * 1.16)),
                            point.m_82549_(dir.m_82490_(pointScale * 1.45)),
                            DarkMagicRender.UP, Math.max(0.03, pointScale * 0.05),
                            DarkMagicRender.rgba(255, 70, 60, 0.6f * fadeOutAlpha));
                }
            }
            
            // ========== 连线（连接 / 光爆 / 消散阶段）==========
            if (beam.isConnectedPhase() || phase == 2) {
                float linkAlpha = getLinkAlpha(phase, beam.phaseProgress, fadeOutAlpha);
                int linkAlphaInt = (int)(LINK_COLOR.getAlpha() * linkAlpha);
                Color linkColor = new Color(LINK_COLOR.getRed(), LINK_COLOR.getGreen(), 
                                            LINK_COLOR.getBlue(), linkAlphaInt);

                // 沿线增益：初连波纹与持续的微小波动
                for (int s = 0; s <= LINE_SEGMENTS; s++) {
                    // The shared static array is refilled for each beam just before the tube
                    // passes that read it, so one beam's values never reach another.
                    WAVE_LINE_GAIN[s] = getLinkLineIntensity(s / (double) LINE_SEGMENTS, waveAge, currentTime);
                }

                // The dark outer glow below uses this radius, so its tube matches the sphere
                // radius of the points.
                float originRadius = getOriginRadius(getPointScale(beam, phase, phaseProgress, currentTime, fadeOutScale));
                // 外层光束
                renderLaserBeam(poseStack, vertexConsumer, point1, point2,
                        linkColor, 0.30f, WAVE_LINE_GAIN);

                // 内层光束
                renderLaserBeam(poseStack, vertexConsumer, point1, point2,
                        DarkMagicRender.rgba(198, 30, 24, 0.95f * linkAlpha), 0.13f, WAVE_LINE_GAIN);

                // The spark tube is the thinnest (0.10) and still follows the line gain, so the
                // wave and wobble reach it too.
                if (phase == 2) { // 消散期的闪烁光束
                    float sparkIntensity = getSparkIntensity(currentTime, fadeOutAlpha);
                    int sparkAlpha = (int)(SPARK_COLOR.getAlpha() * sparkIntensity);
                    Color sparkColor = new Color(SPARK_COLOR.getRed(), SPARK_COLOR.getGreen(),
                                                 SPARK_COLOR.getBlue(), sparkAlpha);
                    renderLaserBeam(poseStack, vertexConsumer, point1, point2,
                            sparkColor, 0.10f, WAVE_LINE_GAIN);
                }

                // ===== 暗魔法链络 =====
                Vec3 axis = point2.m_82546_(point1);
                double axisLength = axis.m_82553_();
                // Links of 0.2 or shorter skip the chain detail, which keeps axisDir and the basis
                // from being built on a near-zero vector.
                if (axisLength > 0.2) {
                    Vec3 axisDir = axis.m_82541_();
                    Vec3[] beamBasis = DarkMagicRender.basis(axisDir);
                    Vec3 bu = beamBasis[0], bv = beamBasis[1];

                    // 外层暗红光晕，半径与点球体一致
                    renderLaserBeam(poseStack, vertexConsumer, point1, point2,
                            DarkMagicRender.rgba(72, 0, 0, 0.5f * linkAlpha), originRadius);

                    // 幽暗触须
                    for (int t = 0; t < 3; t++) {
                        // Three tendrils with sway capped at 1.6 (10% of length), rising frequency
                        // 3, 4, 5, thinning widths 0.17, 0.135, 0.1 and alphas 0.55, 0.43, 0.31
                        // times linkAlpha.
                        DarkMagicRender.tendril(poseStack, vertexConsumer, point1, point2, axisDir,
                                Math.min(1.6, axisLength * 0.1), 3.0 + t,
                                currentTime * 0.0016 + t * 2.1, Math.max(0.05, 0.17 - t * 0.035),
                                DarkMagicRender.rgba(255, 32, 26, (0.55f - t * 0.12f) * linkAlpha), 16);
                    }

                    // 反向旋转的双螺旋
                    DarkMagicRender.helix(poseStack, vertexConsumer, point1, axisDir, bu, bv,
                            axisLength, 0.55, 4.0, currentTime * 0.005, 0.09,
                            DarkMagicRender.rgba(255, 60, 50, 0.6f * linkAlpha), 32);
                    // The second helix turns the other way at a different rate, radius and pitch,
                    // so the two strands drift against each other.
                    DarkMagicRender.helix(poseStack, vertexConsumer, point1, axisDir, bu, bv,
                            axisLength, 0.95, 2.5, -currentTime * 0.0035, 0.06,
                            DarkMagicRender.rgba(128, 0, 0, 0.5f * linkAlpha), 32);

                    // 沿线流动的能量环
                    double flow = (currentTime % 3000L) / 3000.0;
                    // A 3000 ms cycle moves three rings from point1 to point2, a third of the
                    // length apart; at 1500 ms into the cycle they sit at t = 0.5, 0.833 and
                    // 0.167.
                    for (int r = 0; r < 3; r++) {
                        double t = (flow + r / 3.0) % 1.0;
                        Vec3 ringCenter = point1.m_82549_(axisDir.m_82490_(axisLength * t));
                        // Ring radius is 0.42 at either end and peaks at 0.76 midway, and its
                        // alpha falls off as 1 − t, so rings fade out as they near point2.
                        double ringRadius = 0.42 + 0.34 * Math.sin(t * Math.PI);
                        DarkMagicRender.ring(poseStack, vertexConsumer, ringCenter, bu, bv,
                                ringRadius * 0.74, ringRadius,
                                DarkMagicRender.rgba(255, 40, 40, 0.5f * linkAlpha * (float) (1.0 - t)), 20);
                    }
                }
            }
        }
    }
    
    // ========================================
    // 阶段2：眼睛贴图渲染（最后渲染，不会被遮挡）
    // ========================================
    private static void renderTextures(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, 
                                       long currentTime, Camera camera) {
        // Depth testing and depth writes are off for the whole eye pass, so eyes draw over any
        // geometry; the finally block puts both back even if a beam throws.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        
        try {
            for (ActiveLinkBeamClient beam : ACTIVE_BEAMS.values()) {
                if (!beam.isValid() || beam.pointPositions.size() < 2) continue;
                
                int phase = beam.currentPhase;
                int phaseDuration = beam.getPhaseDuration(phase);
                float phaseProgress = phaseDuration > 0 ? (float)beam.phaseProgress / phaseDuration : 1.0f;
                
                // 淡出计算
                float fadeOutAlpha = 1.0f;
                float fadeOutScale = 1.0f;
                if (phase == 2) { // PHASE_FADE_OUT
                    fadeOutAlpha = 1.0f - phaseProgress;
                    fadeOutScale = 1.0f - phaseProgress * 0.5f;
                    fadeOutAlpha = Math.max(0.0f, Math.min(1.0f, fadeOutAlpha));
                    fadeOutScale = Math.max(0.5f, Math.min(1.0f, fadeOutScale));
                }
                
                // 渲染眼睛贴图
                for (int i = 0; i < beam.pointPositions.size(); i++) {
                    Vec3 point = beam.pointPositions.get(i);
                    float pointScale = getPointScale(beam, phase, phaseProgress, currentTime, fadeOutScale);
                    
                    // The offset runs along the camera-to-point direction, so each eye sits 0.1
                    // beyond the sphere radius on the line of sight and follows the viewer as the
                    // camera moves.
                    Vec3 viewDir = point.m_82546_(camera.m_90583_()).m_82541_();
                    double radius = ORIGIN_SPHERE_RADIUS * pointScale;
                    Vec3 eyePos = point.m_82549_(viewDir.m_82490_(radius + 0.1));
                    
                    renderEye(poseStack, bufferSource, eyePos, beam.eyeTextureIndices[i], pointScale, fadeOutAlpha);
                }
            }
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }
    
    // ========================================
    // 辅助方法
    // ========================================
    
    private static float getPointScale(ActiveLinkBeamClient beam, int phase, float phaseProgress, 
                                        long currentTime, float fadeOutScale) {
        // 准备阶段先放大再缩小；之后轻微脉动，消散期缩小
        if (phase == 0) { // PHASE_PREPARING
            // Preparing scale rises and falls once over the phase: progress 0 gives 0.5, 0.5 gives
            // 2.0 and 1 gives 0.5 again.
            return 0.5f + (float)Math.sin(phaseProgress * Math.PI) * 1.5f;
        } else {
            // Outside preparing the scale pulses between 1.38 and 1.62, with a period of about 314
            // ms; phase 2 then shrinks it by fadeOutScale.
            float scale = 1.5f + (float)Math.sin(currentTime * 0.02) * 0.12f;
            if (phase == 2) scale *= fadeOutScale;
            return scale;
        }
    }
    
    private static float getOriginRadius(float pointScale) {
        return (float)(ORIGIN_SPHERE_RADIUS * pointScale);
    }
    
    private static float getLinkAlpha(int phase, int phaseTicks, float fadeOutAlpha) {
        if (phase == 1) { // PHASE_LINKING
            // In phase 1 tick 1 gives 0.7, tick 2 about 0.80, tick 3 about 0.90, and from tick 4
            // the ramp is capped at 1.
            float real = (phaseTicks - 1) / (float)(LINK_PHASE_TICKS - 1);
            real = Math.max(0.0f, Math.min(1.0f, real));
            return Math.min(1.0f, 0.7f + real * 6.0f) * fadeOutAlpha;
        } else if (phase == 4) { // PHASE_BURST
            // Phase 4 keeps the link fully on except for the fade factor passed in.
            return fadeOutAlpha;
        } else { // PHASE_FADE_OUT
            // In phase 2 the caller's fadeOutAlpha already equals 1 − progress, so the two
            // multiply: tick 5 of 10 gives 0.5 × 0.5 = 0.25.
            float progress = Math.max(0.0f, Math.min(1.0f, phaseTicks / (float)FADE_OUT_PHASE_TICKS));
            return (1.0f - progress) * fadeOutAlpha;
        }
    }
    
    private static float getSparkIntensity(long currentTime, float fadeOutAlpha) {
        // Oscillates between 0 and fadeOutAlpha with a period of about 126 ms.
        return (float)(Math.sin(currentTime * 0.05) * 0.5 + 0.5) * fadeOutAlpha;
    }

    /**
     * Shared scratch buffer written by renderPureColor and read through sampleLineGain; it holds
     * LINE_SEGMENTS + 1 samples so index 16 exists for t = 1.
     */
    private static final double[] WAVE_LINE_GAIN = new double[LINE_SEGMENTS + 1]; // 每帧复用

    // u: 沿线位置 (0=起点, 1=终点), waveAge: 连接后的时间 ms (<0 表示尚未连接)
    private static double getLinkLineIntensity(double u, float waveAge, long currentTime) {
        double value = 1.0;
        // The wave term applies only from connect until WAVE_SETTLE_TIME; with waveAge −1 (not yet
        // linked) only the wobble below applies.
        if (waveAge >= 0f && waveAge < WAVE_SETTLE_TIME) {
            double age = waveAge / WAVE_SETTLE_TIME;
            double decay = Math.exp(-age * 3.4);
            // travel moves each front from its end to the far end in 550 ms; the smoothstep
            // arrivalFade stays 1 until travel reaches 0.5 (275 ms), then falls to 0 by 550 ms.
            double travel = Math.min(1.0, waveAge / WAVE_TRAVEL_TIME);
            double fade = Math.max(0.0, Math.min(1.0, (travel - WAVE_FADE_START) / (1.0 - WAVE_FADE_START)));
            double arrivalFade = 1.0 - fade * fade * (3.0 - 2.0 * fade);
            // One front starts at u = 0 and one at u = 1, and they meet at u = 0.5 when travel is
            // 0.5.
            double waveFromStart = wavePeak(u - travel);
            double waveFromEnd = wavePeak(u - (1.0 - travel));
            // Combining as 1 − (1 − a)(1 − b) keeps the overlap of both fronts at 1 or less
            // instead of adding them.
            double peak = 1.0 - (1.0 - waveFromStart) * (1.0 - waveFromEnd);
            // At 275 ms and u = 0.5: decay = exp(−0.984) ≈ 0.374, so the wave adds 1.55 × (0.45 +
            // 0.505) ≈ 1.48 and the final clamp then caps the value at 2.4.
            value += peak * WAVE_PEAK_HEIGHT * (0.45 + 1.35 * decay) * arrivalFade;
        }
        // 持续的微小波动
        double slow = 0.5 * Math.sin(u * Math.PI * 2.0 - currentTime * 0.010)
                + 0.5 * Math.sin(u * Math.PI * 5.0 + currentTime * 0.016);
        // 波动幅度随波纹时间减小
        double amp = STEADY_WOBBLE * (1.0 - 0.55 * Math.min(1.0, Math.max(0.0, waveAge) / WAVE_SETTLE_TIME));
        // Before settling, the floor is 1 − amp, so only the wobble can pull the gain below 1;
        // after settling the floor is a fixed 0.94.
        double lowerBound = (waveAge < WAVE_SETTLE_TIME) ? (1.0 - amp) : 0.94;
        value += slow * amp;
        // The result is clamped to [lowerBound, 2.4]; modulate and the tube widths take it as a
        // direct multiplier.
        return Math.max(lowerBound, Math.min(2.4, value));
    }

    // 单个波峰：窄峰 + 较宽的底部
    private static double wavePeak(double distance) {
        // A narrow and a wider Gaussian added and divided by 1.55, so distance 0 gives exactly 1
        // and the peak has a soft base.
        return (Math.exp(-distance * distance * 130.0)
                + 0.55 * Math.exp(-distance * distance * 12.0)) / 1.55;
    }

    // ---- 连接瞬间光爆：外扩球壳 + 向外射的光线 ----
    private static void renderConnectBurst(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 center,
                                           float pointScale, int burstTicks, float fadeOutAlpha) {
        // The burst runs over burstTicks 0 to 11; −1 (not connected) or 12 and later draw nothing.
        if (burstTicks < 0 || burstTicks >= CONNECT_BURST_TICKS) return;
        float t = burstTicks / (float)CONNECT_BURST_TICKS; // 0 始 → 1 完
        // At burstTicks 6, t = 0.5 and intensity = exp(−1.3) × 0.5 ≈ 0.136 times fadeOutAlpha;
        // below 0.01 the burst is skipped.
        float intensity = (float)Math.exp(-t * 2.6) * (1.0f - t) * fadeOutAlpha;
        if (intensity <= 0.01f) return;

        // 外扩的线框球壳
        double shell = pointScale * (1.15 + 2.3 * t);
        // The shell grows from 1.15 to 3.45 times the point scale over the burst.
        DarkMagicRender.wireSphere(poseStack, vertexConsumer, center, shell,
                DarkMagicRender.rgba(255, 96, 80, 0.75f * intensity), 4, 10);
        // 外扩光环
        double ringRadius = pointScale * (1.1 + 4.2 * t);
        DarkMagicRender.ring(poseStack, vertexConsumer, center, GROUND_BASIS[0], GROUND_BASIS[1],
                ringRadius * 0.82, ringRadius,
                DarkMagicRender.rgba(255, 40, 34, 0.85f * intensity), 26);
        // The second ring uses UP as its second axis, so it stands upright across the horizontal
        // one.
        DarkMagicRender.ring(poseStack, vertexConsumer, center, GROUND_BASIS[0], DarkMagicRender.UP,
                ringRadius * 0.82, ringRadius,
                DarkMagicRender.rgba(255, 70, 60, 0.55f * intensity), 26);

        // 射线
        int sparks = 12;
        for (int i = 0; i < sparks; i++) {
            // Stepping by the golden angle spreads the 12 rays evenly around the circle without
            // lining them up, and sin(i × 2.7) tilts each one up or down by up to 0.55.
            double angle = i * 2.3999632;                                   // 黄金角
            double lift = 0.55 * Math.sin(i * 2.7);
            Vec3 dir = GROUND_BASIS[0].m_82490_(Math.cos(angle))
                    .m_82549_(GROUND_BASIS[1].m_82490_(Math.sin(angle)))
                    .m_82549_(DarkMagicRender.UP.m_82490_(lift));
            double inner = pointScale * (1.0 + 0.9 * t);
            // Rays start just outside the point and lengthen as t grows; the length term never
            // drops below 0.35, so small points still get visible rays.
            double outer = inner + Math.max(0.35, pointScale * 0.6) * (0.5 + 2.4 * t);
            DarkMagicRender.glowLine(poseStack, vertexConsumer,
                    center.m_82549_(dir.m_82490_(inner)), center.m_82549_(dir.m_82490_(outer)),
                    Math.max(0.035, pointScale * 0.1 * (1.0f - t)),
                    DarkMagicRender.rgba(255, 120, 100, 0.9f * intensity));
        }
    }
    
    // ========== 渲染点形态（球体）==========
    private static void renderPoint(PoseStack poseStack, VertexConsumer vertexConsumer, 
                                     Vec3 center, float scale, Color color) {
        // The sphere radius of 0.5 × scale equals getOriginRadius, so the outer glow tube matches
        // it.
        float radius = 0.5f * scale;
        int segments = 12;
        int rings = 10;
        
        for (int i = 0; i < segments; i++) {
            for (int j = 0; j < rings; j++) {
                // A latitude/longitude grid of 12 × 10 = 120 quads; phi runs from −π/2 to π/2, so
                // the first ring starts at the bottom pole.
                double theta1 = 2 * Math.PI * i / segments;
                double theta2 = 2 * Math.PI * (i + 1) / segments;
                double phi1 = Math.PI * j / rings - Math.PI / 2;
                double phi2 = Math.PI * (j + 1) / rings - Math.PI / 2;
                
                Vec3 p1 = spherePoint(center, radius, theta1, phi1);
                Vec3 p2 = spherePoint(center, radius, theta2, phi1);
                Vec3 p3 = spherePoint(center, radius, theta2, phi2);
                Vec3 p4 = spherePoint(center, radius, theta1, phi2);
                
                Vec3 n1 = p1.m_82546_(center).m_82541_();
                Vec3 n2 = p2.m_82546_(center).m_82541_();
                Vec3 n3 = p3.m_82546_(center).m_82541_();
                Vec3 n4 = p4.m_82546_(center).m_82541_();
                
                addQuadWithNormals(poseStack, vertexConsumer, p1, p2, p3, p4, 
                        n1, n2, n3, n4, color, 1.0f);
            }
        }
    }
    
    private static Vec3 spherePoint(Vec3 center, double radius, double theta, double phi) {
        // Y comes from sin(phi) alone, so the poles lie on the vertical axis through center.
        return center.m_82520_(
                radius * Math.cos(theta) * Math.cos(phi),
                radius * Math.sin(phi),
                radius * Math.sin(theta) * Math.cos(phi)
        );
    }
    
    // ========== 渲染光束 ==========
    private static void renderLaserBeam(PoseStack poseStack, VertexConsumer vertexConsumer,
                                         Vec3 start, Vec3 end, Color color, float width) {
        renderLaserBeam(poseStack, vertexConsumer, start, end, color, width, null);
    }

    // lineGain != null 时，按沿线增益调整每段的颜色与半径
    private static void renderLaserBeam(PoseStack poseStack, VertexConsumer vertexConsumer,
                                         Vec3 start, Vec3 end, Color color, float width,
                                         double[] lineGain) {
        Vec3 direction = end.m_82546_(start);
        double length = direction.m_82553_();
        // Links shorter than 0.01 are skipped, which avoids normalizing a near-zero direction.
        if (length < 0.01) return;
        
        Vec3 normalizedDir = direction.m_82541_();
        
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = normalizedDir.m_82537_(up).m_82541_();
        // For a vertical link the cross product with Y has no usable length, so this check
        // switches to X to get a valid side axis.
        if (right.m_82556_() < 0.1) {
            up = new Vec3(1, 0, 0);
            right = normalizedDir.m_82537_(up).m_82541_();
        }
        // right and perpendicular are orthogonal unit vectors across the beam and form the circle
        // of each tube slice.
        Vec3 perpendicular = right.m_82537_(normalizedDir).m_82541_();
        
        int segments = 12;
        // 根据长度决定轴向分段数
        int lengthSegments = Math.max(4, Math.min(32, (int)(length / 1.5)));
        
        for (int l = 0; l < lengthSegments; l++) {
            double t1 = (double)l / lengthSegments;
            double t2 = (double)(l + 1) / lengthSegments;
            Vec3 p1 = start.m_82549_(normalizedDir.m_82490_(length * t1));
            Vec3 p2 = start.m_82549_(normalizedDir.m_82490_(length * t2));

            // Without gain every slice keeps the given color and width; with gain both follow the
            // average of the slice's two ends.
            Color sliceColor = color;
            double sliceWidth = width;
            if (lineGain != null) {
                float g1 = (float) sampleLineGain(lineGain, t1);
                float g2 = (float) sampleLineGain(lineGain, t2);
                sliceColor = modulate(color, (g1 + g2) * 0.5f);
                // The width never drops below 35% of its base, even where the gain is low.
                sliceWidth = width * Math.max(0.35, (g1 + g2) * 0.5);
            }
            
            for (int i = 0; i < segments; i++) {
                int next = (i + 1) % segments;
                double angle1 = 2 * Math.PI * i / segments;
                double angle2 = 2 * Math.PI * next / segments;
                
                // The a and b offsets are the same at both ends of a slice, so each slice is a
                // straight cylinder and the width changes in steps between slices.
                Vec3 offset1a = right.m_82490_(Math.cos(angle1) * sliceWidth).m_82549_(perpendicular.m_82490_(Math.sin(angle1) * sliceWidth));
                Vec3 offset1b = right.m_82490_(Math.cos(angle2) * sliceWidth).m_82549_(perpendicular.m_82490_(Math.sin(angle2) * sliceWidth));
                Vec3 offset2a = right.m_82490_(Math.cos(angle1) * sliceWidth).m_82549_(perpendicular.m_82490_(Math.sin(angle1) * sliceWidth));
                Vec3 offset2b = right.m_82490_(Math.cos(angle2) * sliceWidth).m_82549_(perpendicular.m_82490_(Math.sin(angle2) * sliceWidth));
                
                // The local (cos, 0, sin) normal is mapped onto right and perpendicular, so each
                // normal points radially out from the beam axis.
                Vec3 normal1 = new Vec3(Math.cos(angle1), 0, Math.sin(angle1)).m_82541_();
                Vec3 normal2 = new Vec3(Math.cos(angle2), 0, Math.sin(angle2)).m_82541_();
                Vec3 worldNormal1 = right.m_82490_(normal1.f_82479_).m_82549_(perpendicular.m_82490_(normal1.f_82481_)).m_82541_();
                Vec3 worldNormal2 = right.m_82490_(normal2.f_82479_).m_82549_(perpendicular.m_82490_(normal2.f_82481_)).m_82541_();

                addQuadWithNormals(poseStack, vertexConsumer,
                        p1.m_82549_(offset1a), p1.m_82549_(offset1b), p2.m_82549_(offset2b), p2.m_82549_(offset2a),
                        worldNormal1, worldNormal2, worldNormal2, worldNormal1,
                        sliceColor, 1.0f);
            }
        }
    }

    // 在轴向参数 t∈[0,1] 处对沿线增益做线性插值
    private static double sampleLineGain(double[] lineGain, double t) {
        // t is clamped to [0, 1], so out-of-range inputs read the end samples.
        double x = Math.max(0.0, Math.min(1.0, t)) * LINE_SEGMENTS;
        // i0 is capped at LINE_SEGMENTS − 1 so that i1 stays in bounds; t = 1 gives i0 = 15 and f
        // = 1, which returns lineGain[16].
        int i0 = Math.max(0, Math.min(LINE_SEGMENTS - 1, (int) Math.floor(x)));
        int i1 = Math.min(LINE_SEGMENTS, i0 + 1);
        // For example t = 0.53 gives x = 8.48, i0 = 8, i1 = 9 and f = 0.48, so the result is 52%
        // of sample 8 plus 48% of sample 9.
        double f = x - i0;
        return lineGain[i0] * (1.0 - f) + lineGain[i1] * f;
    }

    private static Color modulate(Color color, float gain) {
        // A negative gain is treated as 0, and each channel, alpha included, is capped at 255.
        float k = Math.max(0.0f, gain);
        return new Color(Math.min(255, Math.round(color.getRed() * k)),
                Math.min(255, Math.round(color.getGreen() * k)),
                Math.min(255, Math.round(color.getBlue() * k)),
                Math.min(255, Math.round(color.getAlpha() * k)));
    }
    
    private static void addQuadWithNormals(PoseStack poseStack, VertexConsumer vertexConsumer,
                                            Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                                            Vec3 n1, Vec3 n2, Vec3 n3, Vec3 n4,
                                            Color color, float intensity) {
        // Positions pass through the current pose matrix, which already holds the camera
        // translation set in onRenderLevel.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        
        vertexConsumer.m_252986_(matrix, (float)v1.f_82479_, (float)v1.f_82480_, (float)v1.f_82481_)
                .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                .m_7421_(0, 0)
                .m_7120_(240, 240)
                .m_5601_((float)n1.f_82479_, (float)n1.f_82480_, (float)n1.f_82481_)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float)v2.f_82479_, (float)v2.f_82480_, (float)v2.f_82481_)
                .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                .m_7421_(1, 0)
                .m_7120_(240, 240)
                .m_5601_((float)n2.f_82479_, (float)n2.f_82480_, (float)n2.f_82481_)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float)v3.f_82479_, (float)v3.f_82480_, (float)v3.f_82481_)
                .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                .m_7421_(1, 1)
                .m_7120_(240, 240)
                .m_5601_((float)n3.f_82479_, (float)n3.f_82480_, (float)n3.f_82481_)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float)v4.f_82479_, (float)v4.f_82480_, (float)v4.f_82481_)
                .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                .m_7421_(0, 1)
                .m_7120_(240, 240)
                .m_5601_((float)n4.f_82479_, (float)n4.f_82480_, (float)n4.f_82481_)
                .m_5752_();
    }
    
    // ========== 渲染眼睛贴图 ==========
    private static void renderEye(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                   Vec3 pos, int textureIndex, float pointScale, float alpha) {
        // The modulo keeps any stored index inside the three textures.
        ResourceLocation tex = EYE_TEXTURES[textureIndex % EYE_TEXTURES.length];
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_234338_(tex));
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Rotating by the camera's two angles and then 180° about X turns the quad toward the
            // camera.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-Minecraft.m_91087_().f_91063_.m_109153_().m_90590_()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Minecraft.m_91087_().f_91063_.m_109153_().m_90589_()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
            
            // The eye is 0.8 times the point scale wide, centered on eyePos.
            float size = pointScale * 0.8f;
            float half = size / 2.0f;
            
            PoseStack.Pose pose = poseStack.m_85850_();
            // 手动绘制眼睛贴图四边形
            float r = 1.0f; // 白色
            float g = 1.0f;
            float b = 1.0f;
            // The color is white with 90% alpha, scaled by the fade alpha clamped to [0, 1].
            float a = 0.9f * Math.max(0.0f, Math.min(1.0f, alpha));
            
            vertexConsumer.m_252986_(pose.m_252922_(), -half, -half, 0.0f).m_85950_(r, g, b, a).m_7421_(0.0f, 1.0f).m_7122_(0, 10).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
            vertexConsumer.m_252986_(pose.m_252922_(), half, -half, 0.0f).m_85950_(r, g, b, a).m_7421_(1.0f, 1.0f).m_7122_(0, 10).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
            vertexConsumer.m_252986_(pose.m_252922_(), half, half, 0.0f).m_85950_(r, g, b, a).m_7421_(1.0f, 0.0f).m_7122_(0, 10).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
            vertexConsumer.m_252986_(pose.m_252922_(), -half, half, 0.0f).m_85950_(r, g, b, a).m_7421_(0.0f, 0.0f).m_7122_(0, 10).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0f, 0.0f, 1.0f).m_5752_();
            
            // Each eye submits its batch here, while the depth test is still off, instead of
            // waiting for the frame flush in onRenderLevel.
            bufferSource.m_109912_(RenderType.m_234338_(tex));
        } catch (Exception e) {
            // 安静忽略纹理错误
        } finally {
            // The pop in finally keeps the pose stack balanced even when an exception is swallowed
            // above.
            poseStack.m_85849_();
        }
    }
    
    // ========== 客户端光束数据 ==========
    private static class ActiveLinkBeamClient {
        final LivingEntity caster;
        final List<LivingEntity> targets;
        final List<Vec3> pointPositions;
        /**
         * One texture index per point, sized from the point list at creation.
         */
        final int[] eyeTextureIndices;
        final long birthTime;
        final boolean burstOnLink;
        final int pointDuration;

        /**
         * Phase codes used here: 0 preparing, 1 linking, 4 burst and 2 fading; 3 is handled by
         * updateBeam as removal.
         */
        int currentPhase = 0;
        int phaseProgress = 0;
        long lastUpdateTime;
        // 连接开始时刻: -1 = 尚未进入连接阶段
        private long linkStartTime = -1;
        /**
         * linkTicks follows phaseProgress only in phase 1 and keeps its last value in later
         * phases, which is what getBurstTicks reads.
         */
        private int linkTicks = 0;

        ActiveLinkBeamClient(LivingEntity caster, List<LivingEntity> targets, List<Vec3> pointPositions,
                             boolean burstOnLink, int pointDuration) {
            this.caster = caster;
            this.targets = targets;
            this.pointPositions = pointPositions;
            this.burstOnLink = burstOnLink;
            // A minimum of 1 keeps the preparing-phase duration above zero when it is used as a
            // divisor.
            this.pointDuration = Math.max(1, pointDuration);
            this.birthTime = System.currentTimeMillis();
            this.lastUpdateTime = birthTime;

            // Indices are drawn with a fresh Random, so a recreated entry for the same key may
            // show different eyes.
            this.eyeTextureIndices = new int[pointPositions.size()];
            Random rand = new Random();
            for (int i = 0; i < pointPositions.size(); i++) {
                eyeTextureIndices[i] = rand.nextInt(EYE_TEXTURES.length);
            }
        }

        // 记录阶段；进入连接阶段时重置波纹起始时间
        void notePhase(int phase, long now) {
            // The wave clock restarts only on a change into phase 1; repeated phase-1 updates
            // leave linkStartTime alone, so waveAge keeps growing.
            if (phase != currentPhase && phase == 1) {   // 进入 PHASE_LINKING
                linkStartTime = now;
                linkTicks = 0;
            }
            // The counter is synced from phaseProgress on each phase-1 update; the caller must set
            // phaseProgress first.
            if (phase == 1) {
                linkTicks = phaseProgress;
            }
            this.currentPhase = phase;
        }

        // 是否处于连线阶段（连接或光爆）
        boolean isConnectedPhase() {
            // Phases 1 and 4 both count as connected, which turns on the link and the burst timer.
            return currentPhase == 1 || currentPhase == 4;
        }

        // 连接瞬间光爆计时；非连线阶段为 -1
        int getBurstTicks() {
            if (!isConnectedPhase()) return -1;
            // Linking tick 1 maps to burst tick 0, so the burst covers linking ticks 1 through 12.
            return linkTicks - 1; // 连接阶段第 1 tick 对应 0
        }

        // 波纹时间(ms)；-1 表示尚未连接
        float getWaveAge(long currentTime) {
            // linkStartTime is never cleared, so after phase 1 the age keeps counting in phases 4
            // and 2 and the wave stays settled.
            if (linkStartTime < 0) return -1F;
            return (float) (currentTime - linkStartTime);
        }

        /**
         * Durations are the divisors for phaseProgress; phase 4 uses 1, so any nonzero progress
         * there gives a normalized value of 1 or more.
         */
        int getPhaseDuration(int phase) {
            switch (phase) {
                case 0: return pointDuration;      // PHASE_PREPARING
                case 1: return LINK_PHASE_TICKS;   // PHASE_LINKING (60 ticks)
                case 2: return FADE_OUT_PHASE_TICKS; // PHASE_FADE_OUT (10 ticks)
                case 4: return 1;                  // PHASE_BURST
                default: return pointDuration;
            }
        }

        /**
         * An entry is drawn only while its caster is non-null, passes m_6084_, and is in the
         * client's current level; otherwise it is skipped but stays in the map.
         */
        boolean isValid() {
            if (caster == null) return false;
            if (!caster.m_6084_()) return false;
            if (caster.m_9236_() != Minecraft.m_91087_().f_91073_) return false;
            return true;
        }
    }
}
