/*
 * Keeps a registry of running laser attacks keyed by UUID and draws each one every frame as a
 * layered beam: muzzle sigils, nested cylinders, spiral bands, travelling rings, orbiting shards,
 * an end sphere and a short launch flash. addLaser registers a laser with its birth time and
 * dimension, and endLaser only marks it as fading. onRenderLevel walks the shared concurrent map
 * once per frame, removes lasers whose fade has finished and draws the rest that match the
 * client's dimension. Sizes and opacities come from ActiveLaser's timing methods. Launch progress
 * drives growth and the flash over the first 700 ms, and a started fade scales every effect's
 * opacity toward zero over 420 ms. All quads go into one vertex consumer in camera-relative space,
 * through local cylinder, cone and sphere helpers and through DarkMagicRender.
 */
package com.norlatix.lwwwwmod.client.renderer.laser;

import com.norlatix.lwwwwmod.client.renderer.util.DarkMagicRender;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 激光渲染器 - 柱形激光及其法阵特效的渲染
 *
 * 功能：
 * - 渲染柱形激光束（圆柱体）
 * - 支持渐入（光束从细到粗增长）
 * - 支持渐出（透明度淡出）
 * - 发光效果（全亮度光照）
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LaserRenderer {

    // 存储活跃的激光实例 (激光ID -> 激光数据)
    private static final Map<UUID, ActiveLaser> ACTIVE_LASERS = new ConcurrentHashMap<>();

    // --- 渲染形态常量（“深渊暗物法术”风格）---
    private static final float LAUNCH_BURST_DURATION = 320.0f;  // 发射闪爆持续时间（毫秒）
    /**
     * Given as a fraction of the 320 ms burst window: the flash holds full strength until 0.55 ×
     * 320 = 176 ms after birth, then falls off quadratically to zero at 320 ms.
     */
    private static final float LAUNCH_BURST_FADE_START = 0.55f; // 在这一比例后开始淡出闪爆

    /**
     * Launch progress reaches 1 after this many milliseconds; getBurstIntensity also divides the
     * burst duration by it, giving a cutoff of 320 / 700 ≈ 0.457 in progress units.
     */
    private static final float BEAM_GROW_IN_DURATION = 700.0f;  // 光束增长时间（毫秒）
    /**
     * getSizeScale starts from this fraction of the full beam width at progress 0 and blends to 1
     * as progress completes.
     */
    private static final float BEAM_GROW_FROM = 0.1f;           // 起始尺寸比例
    /**
     * getDisplayAlpha adds a term that decays from 0.1 to 0, so display alpha goes from 1.05 at
     * birth down to exactly this value at full progress.
     */
    private static final float BEAM_PEAK_ALPHA = 0.95f;         // 峰值透明度

    /**
     * Drives the fade factor ramp and is also the fade age after which isFadeOutComplete lets the
     * render loop remove the laser.
     */
    private static final int FADE_OUT_DURATION = 420;           // 淡出时长（毫秒）

    /**
     * 添加一个新的激光
     */
    public static void addLaser(UUID laserId, LaserAttackEvent event) {
        // 默认取事件源实体所在维度；无源实体时维度为 null（在任意维度渲染）
        addLaser(laserId, event, event.getSource() != null ? event.getSource().m_9236_().m_46472_().m_135782_() : null);
    }

    /**
     * 添加一个新的激光，指定其所属的维度
     */
    public static void addLaser(UUID laserId, LaserAttackEvent event, ResourceLocation dimension) {
        // Putting under an existing UUID replaces that laser and resets its birth time, so its
        // launch animation restarts and any fade in progress is dropped. The one-argument overload
        // passes a null dimension when the event has no source, which makes the laser show in
        // every dimension.
        ACTIVE_LASERS.put(laserId, new ActiveLaser(event, dimension, System.currentTimeMillis()));
    }

    /**
     * 结束激光（开始淡出动画）
     */
    public static void endLaser(UUID laserId) {
        // An unknown or already removed id is ignored; until this is called the laser stays in the
        // map, since only a started fade ever leads to removal.
        ActiveLaser laser = ACTIVE_LASERS.get(laserId);
        if (laser != null) {
            // A second call keeps the first fade start time, so repeated end requests don't
            // stretch the fade.
            laser.startFadeOut();
        }
    }

    /**
     * 渲染激光
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this one stage draws, so the beam is emitted once per frame rather than at every
        // stage the event fires for.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            return;
        }

        // One timestamp per frame is passed to every helper, so all effects of all lasers animate
        // in step and the removal check agrees with the fade factor.
        long currentTime = System.currentTimeMillis();
        // 客户端当前维度，用于过滤激光的渲染维度
        Level currentLevel = Minecraft.m_91087_().f_91073_;
        if (currentLevel == null) return; // 无客户端世界则不渲染
        // Compared with each laser's stored dimension in the loop below.
        ResourceLocation currentDimension = currentLevel.m_46472_().m_135782_();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        // All geometry of all lasers is written into this one consumer, so every effect shares the
        // same render type and is batched together.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110502_());

        Vec3 cameraPos = event.getCamera().m_90583_();

        // Translating by the negated camera position lets every vertex below be given in world
        // coordinates; the matching call after the loop undoes it and must stay paired with this
        // one.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // 渲染所有活跃的激光
        Iterator<Map.Entry<UUID, ActiveLaser>> iterator = ACTIVE_LASERS.entrySet().iterator();
        // The map is concurrent, so lasers added or ended elsewhere while this loop runs do not
        // break iteration, and removal through the iterator is supported.
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveLaser> entry = iterator.next();
            ActiveLaser laser = entry.getValue();

            // 检查是否已完全消失
            if (laser.isFadeOutComplete(currentTime)) {
                // Finished lasers are removed before the dimension filter, so lasers that faded
                // out in another dimension are cleaned up as well.
                iterator.remove();
                continue;
            }

            // 仅渲染与当前维度一致的激光（若维度为 null 则视为未知并渲染）
            if (laser.dimension == null || laser.dimension.equals(currentDimension)) {
                renderLaserBeam(poseStack, vertexConsumer, laser, currentTime);
            }
        }

        poseStack.m_85849_();

        // Called once after every laser has been queued, so the batched laser geometry is drawn
        // during this stage.
        bufferSource.m_109911_();
    }

    /**
     * 渲染一条细长的柱形激光
     */
    private static void renderLaserBeam(PoseStack poseStack, VertexConsumer vertexConsumer,
                                        ActiveLaser laser, long currentTime) {
        LaserAttackEvent event = laser.event;
        Vec3 start = event.getStartPos();
        Vec3 direction = event.getDirection();
        double range = event.getRange();
        double baseBeamWidth = event.getBeamWidth();

        // 计算动画参数
        float alpha = laser.getDisplayAlpha(currentTime);
        // Grows from 0.1 toward 1 with a brief overshoot; see getSizeScale for worked values.
        double sizeScale = laser.getSizeScale(currentTime);
        float fadeFactor = laser.getFadeFactor(currentTime);

        // 如果完全透明，不渲染
        if (fadeFactor >= 1.0f) {
            // Guard only: the render loop already removes lasers whose fade reached 1, using the
            // same timestamp.
            return;
        }

        // 应用淡出透明度
        float finalAlpha = 1.0f - fadeFactor;

        // 计算激光末端
        Vec3 end = start.m_82549_(direction.m_82490_(range));

        // 构建垂直于光束方向的正交基
        Vec3 perp1 = new Vec3(0, 1, 0);
        // Crossing the beam direction with world up gives a side axis perpendicular to the beam.
        Vec3 right = direction.m_82537_(perp1).m_82541_();
        // A vertical beam makes that cross product collapse to (near) zero, which this
        // squared-length test catches; the X axis is then used instead.
        if (right.m_82556_() < 0.1) {
            // 如果 direction 与 perp1 平行，使用另一条构建“right”向量
            perp1 = new Vec3(1, 0, 0);
            right = direction.m_82537_(perp1).m_82541_();
        }
        // Crossing right with direction yields the third axis; right and perp2 span the beam's
        // cross-section and serve as the circle basis for every ring, cylinder, cone and spiral
        // below.
        Vec3 perp2 = right.m_82537_(direction).m_82541_();

        // Repeats every 2000 ms, rising from 0 to just under 1; for example a timestamp ending in
        // 3500 ms gives 1500 / 2000 = 0.75.
        float time = (currentTime % 2000L) / 2000f;
        double beamLength = range;
        // Two sine waves of different speed keep this factor between 0.86 and 1.14 of the nominal
        // width.
        double glowPulse = 1.0 + 0.09 * Math.sin(currentTime * 0.013) + 0.05 * Math.sin(currentTime * 0.041);
        double gasTime = currentTime * 0.0016; // 用于 3D 噪声的场变量

        // 基础尺寸
        double coreRadiusBase = Math.max(0.02, baseBeamWidth * sizeScale * glowPulse);

        // 发射进度
        double burstProgress = laser.launchProgress(currentTime); // 0→1
        // The 0.55 power makes growth fast early: at 350 ms progress is 0.5 and growFactor about
        // 0.68. At birth it is 0, so every layer multiplied by it starts fully invisible.
        float growFactor = (float) Math.min(1.0, Math.pow(burstProgress, 0.55));

        // --- 形态 A：枪口星形法阵 ---
        renderStartSphere(poseStack, vertexConsumer, start, coreRadiusBase * 2.5, alpha * growFactor * finalAlpha, time);
        // 在枪口附近添加法阵
        double rSigil = coreRadiusBase * 2.9;
        // Pulses between 0.70 and 1.00 of alpha × growFactor and is the shared opacity for the
        // sigils, flow rings, helices, shards, end sphere and shock ring.
        float sigilAlpha = alpha * growFactor * (0.85f + 0.15f * (float) Math.sin(currentTime * 0.009));
        Color sigilCol = scaleColor(DarkMagicRender.rgba(198, 96, 255, 0.70f * sigilAlpha), finalAlpha);
        Color sigilInner = scaleColor(DarkMagicRender.rgba(255, 176, 255, 0.85f * sigilAlpha), finalAlpha);
        // Both sigils lie in the plane of right and perp2 at the muzzle; the second sits slightly
        // forward along the beam, is smaller and turns the opposite way at a different rate.
        DarkMagicRender.sigil(poseStack, vertexConsumer, start, direction, right, perp2,
                rSigil, currentTime * 0.0009,
                sigilCol, sigilInner);
        // 内部的小型反向旋转法阵
        DarkMagicRender.sigil(poseStack, vertexConsumer, start.m_82549_(direction.m_82490_(coreRadiusBase * 1.1)),
                direction, right, perp2, rSigil * 0.58, -currentTime * 0.0017,
                scaleColor(DarkMagicRender.rgba(150, 40, 220, 0.55f * sigilAlpha), finalAlpha),
                scaleColor(DarkMagicRender.rgba(240, 140, 255, 0.65f * sigilAlpha), finalAlpha));

        // --- 渲染激光束（批量）---
        // 光晕外壳（最大，最透明）- 粉红色
        renderCylinder(poseStack, vertexConsumer, start, end, right, perp2,
                coreRadiusBase * 2.5, scaleColor(new Color(255, 100, 255, (int)(50 * alpha * growFactor)), finalAlpha), 0.3f);

        // 中间层（半透明）- 浅粉红色
        renderCylinder(poseStack, vertexConsumer, start, end, right, perp2,
                coreRadiusBase * 1.3, scaleColor(new Color(255, 150, 255, (int)(60 * alpha * growFactor)), finalAlpha), 0.5f);

        // 核心（不透明）- 纯粉紫色
        renderCylinder(poseStack, vertexConsumer, start, end, right, perp2,
                coreRadiusBase, scaleColor(new Color(255, 0, 255, (int)(255 * alpha * growFactor)), finalAlpha), 1.0f);

        // 在光束内部显示能量流动
        renderEnergyFlow(poseStack, vertexConsumer, start, end, direction, right, perp2,
                coreRadiusBase * 1.2, alpha * growFactor * finalAlpha, time);

        // --- 形态 C：内部体积流动（噪声）---
        int flow = 5;
        // Five rings travel down the beam; phase is each ring's position as a fraction of the beam
        // length, staggered by 1/5 and wrapping back to the muzzle after reaching 1.
        for (int i = 0; i < flow; i++) {
            double phase = (time * 1.7 + i / (double) flow) % 1.0;
            Vec3 p = start.m_82549_(direction.m_82490_(beamLength * phase));
            // Radius swells from 2.3× the core radius at either end to 3.7× at mid-beam.
            double r = coreRadiusBase * (2.3 + 1.4 * Math.sin(phase * Math.PI));
            // 噪声调制环半径
            double noise = DarkMagicRender.noise(phase * 6.0, i * 1.7, gasTime * 1.4, 2.9);
            // Rings fade as they travel: at phase 0.8 only 0.2 × 0.55 = 0.11 of sigilAlpha
            // remains.
            float ringAlpha = sigilAlpha * (float)(1.0 - phase) * 0.55f;
            Color col = scaleColor(DarkMagicRender.rgba(255, 130, 255, ringAlpha), finalAlpha);
            double rr = r * (0.86 + 0.22 * noise);
            // Each ring is a band from 0.82 to 1.18 of the noise-modulated radius, built from 24
            // segments.
            DarkMagicRender.ring(poseStack, vertexConsumer, p, right, perp2, rr * 0.82, rr * 1.18, col, 24);
        }

        // --- 形态B：能量增幅法阵 ---
        // 沿光束的双螺旋能量流
        DarkMagicRender.helix(poseStack, vertexConsumer, start, direction, right, perp2, beamLength,
                coreRadiusBase * 2.0, 3.0, currentTime * 0.004, Math.max(0.035, coreRadiusBase * 0.32),
                scaleColor(DarkMagicRender.rgba(255, 96, 255, 0.55f * sigilAlpha), finalAlpha), 48);
        // The second helix uses a larger radius, a negative and slower time factor and a darker
        // colour than the first.
        DarkMagicRender.helix(poseStack, vertexConsumer, start, direction, right, perp2, beamLength,
                coreRadiusBase * 3.1, 2.0, -currentTime * 0.0031, Math.max(0.025, coreRadiusBase * 0.2),
                scaleColor(DarkMagicRender.rgba(148, 36, 214, 0.45f * sigilAlpha), finalAlpha), 48);

        // --- 形态 C：光束周围的飞屑 ---
        int motes = 10;
        // Each of ten shards drifts along the beam at 0.00045 of its length per millisecond (a
        // full pass in about 2.2 s), offset by 0.137 per index, while circling the axis.
        for (int i = 0; i < motes; i++) {
            double ft = (currentTime * 0.00045 + i * 0.137) % 1.0;
            double ang = currentTime * 0.0042 + i * 2.399;
            // Orbit radius oscillates between 0.4× and 3.8× the core radius.
            double r = coreRadiusBase * (2.1 + 1.7 * Math.sin(currentTime * 0.0019 + i * 1.7));
            Vec3 o = start.m_82549_(direction.m_82490_(beamLength * ft))
                    .m_82549_(right.m_82490_(Math.cos(ang) * r))
                    .m_82549_(perp2.m_82490_(Math.sin(ang) * r));
            // Shard size swings between 0.06× and 0.26× the core radius.
            DarkMagicRender.shard(poseStack, vertexConsumer, o, coreRadiusBase * (0.16 + 0.1 * Math.sin(currentTime * 0.006 + i)),
                    scaleColor(DarkMagicRender.rgba(255, 190, 255, 0.75f * sigilAlpha), finalAlpha));
        }

        // --- 光束末端：线框球与冲击环 ---
        DarkMagicRender.wireSphere(poseStack, vertexConsumer, end, coreRadiusBase * 2.0,
            scaleColor(DarkMagicRender.rgba(255, 140, 255, 0.55f * sigilAlpha), finalAlpha), 6, 12);
        // Shock ring scale swings between 0.55 and 1.45, so the ring at the beam's end breathes in
        // and out.
        double shockR = 1.0 + 0.45 * Math.sin(currentTime * 0.018);
        DarkMagicRender.ring(poseStack, vertexConsumer, end, right, perp2,
                coreRadiusBase * 2.6 * shockR, coreRadiusBase * 3.1 * shockR,
            scaleColor(DarkMagicRender.rgba(255, 90, 255, 0.45f * sigilAlpha), finalAlpha), 28);

        // --- 形态1：枪口发射爆破 ---
        renderLaunchBurst(poseStack, vertexConsumer, laser, start, direction, right, perp2,
                coreRadiusBase, range, beamLength, currentTime, finalAlpha);
    }

    /**
     * 枪口“瞬时爆破”效果（在发射阶段短暂出现，淡出期间以较低强度显示）。
     */
    private static void renderLaunchBurst(PoseStack poseStack, VertexConsumer vertexConsumer,
                                          ActiveLaser laser, Vec3 start, Vec3 direction,
                                          Vec3 right, Vec3 perp2,
                                          double coreRadiusBase, double range, double beamLength,
                                          long currentTime, float finalAlpha) {
        // Before any fade the flash dies out 320 ms after birth; once fading starts intensity is
        // held at 0.3, so the burst layers come back dimmed and then shrink away with finalAlpha.
        float intensity = laser.getBurstIntensity(currentTime);
        // Skips all burst geometry outside the launch window.
        if (intensity <= 0.001f) return;

        // Fade is already folded into this alpha, which is why the colours below are scaled by 1.
        float alpha = intensity * finalAlpha;

        // 脉动的光晕使爆裂生动而不是呆板
        double flicker = 0.82 + 0.18 * Math.sin(currentTime * 0.055);

        // 小型“爆炸”，沿光束发射一点
        double maxExtend = Math.max(coreRadiusBase * 5, Math.min(beamLength * 0.28, 7.0));
        // With core radius 0.1 and beam length 20, maxExtend is max(0.5, min(5.6, 7)) = 5.6.
        // burstExtend ranges from 35 % to 100 % of that; intensity 0.25 gives 0.35 + 0.65 × 0.5 =
        // 0.675 of it.
        double burstExtend = maxExtend * (0.35 + 0.65 * Math.pow(intensity, 0.5));
        // Flash radius grows from 0.8× to 5× the core radius as intensity rises to 1.
        double burstRadius = coreRadiusBase * (0.8 + 4.2 * intensity);

        Vec3 endBurst = start.m_82549_(direction.m_82490_(burstExtend));

        // 主要的锥形闪光（枪口到尖端），和一些彩色尖峰
        renderCone(poseStack, vertexConsumer, start, endBurst, right, perp2,
                burstRadius, burstRadius * 0.25, scaleColor(new Color(255, 205, 255, (int)(215 * alpha)), 1.0f), 12);

        // 环状脉冲（爆炸感）
        for (int i = 0; i < 2; i++) {
            // The second pulse lags 0.22 behind the first and is skipped once its value reaches 0.
            // As intensity falls each ring widens and moves forward: t = 0.5 puts it at 0.45 ×
            // maxExtend with radius 4.25 × core times flicker.
            double t = intensity - i * 0.22;
            if (t <= 0) continue;
            double rr = coreRadiusBase * (1.0 + 6.5 * (1.0 - t)) * flicker;
            Vec3 center = start.m_82549_(direction.m_82490_(maxExtend * (1.0 - t) * 0.9));
            DarkMagicRender.ring(poseStack, vertexConsumer, center, right, perp2,
                    rr * 0.62, rr, scaleColor(new Color(255, 120, 255, (int)(165 * alpha * t)), 1.0f), 26);
        }

        // 星形碎片状尖峰
        int spikes = 18;
        for (int i = 0; i < spikes; i++) {
            // Consecutive spikes step round the circle by this fixed angle, and the direction term
            // tilts each spike forward or back along the beam.
            double ang = i * 2.3999632;
            double randomized = 0.6 + 0.4 * Math.sin((i * 3.7));
            Vec3 dir = right.m_82490_(Math.cos(ang)).m_82549_(perp2.m_82490_(Math.sin(ang))).m_82549_(direction.m_82490_(0.3 * Math.sin(i * 1.9)));
            double len = (coreRadiusBase * (0.9 + 0.6 * (1.0 - intensity)));
            // Spikes lengthen as intensity falls: the outer end sits beyond len by 0.4 to 3.2
            // times the larger of 1.2 core radii and 0.6, times a per-spike factor between 0.2 and
            // 1.
            double p1 = len + Math.max(coreRadiusBase * 1.2, 0.6) * (0.4 + 2.8 * (1.0 - intensity)) * randomized;
            Vec3 a = start.m_82549_(dir.m_82490_(len));
            Vec3 b = start.m_82549_(dir.m_82490_(p1));
            // Line width shrinks with intensity but stays at least 0.04.
            DarkMagicRender.glowLine(poseStack, vertexConsumer, a, b,
                    Math.max(0.04, coreRadiusBase * 0.16 * intensity), scaleColor(new Color(255, 235, 255, (int)(220 * alpha)), 1.0f));
        }

        // 沿光束全长的余辉柱体
        double afterGlow = Math.max(0.055, coreRadiusBase * 0.4);
        // Two afterglow cylinders span the full range, a wider pink one at 1.7× and a white inner
        // one, both following the burst alpha.
        renderCylinder(poseStack, vertexConsumer, start, start.m_82549_(direction.m_82490_(range)), right, perp2,
                afterGlow * 1.7, scaleColor(new Color(255, 130, 255, (int)(190 * alpha)), 1.0f), 0.5f);
        renderCylinder(poseStack, vertexConsumer, start, start.m_82549_(direction.m_82490_(range)), right, perp2,
                afterGlow, scaleColor(new Color(255, 255, 255, (int)(255 * alpha)), 1.0f), 1.0f);
    }

    /**
     * 渲染简单的锥体（头实尾尖），用于低成本的爆裂
     */
    private static void renderCone(PoseStack poseStack, VertexConsumer vertexConsumer,
                                   Vec3 from, Vec3 to, Vec3 right, Vec3 perp2,
                                   double baseRadius, double tipRadius, Color color, int sides) {
        Vec3 dir = to.m_82546_(from);
        double len = dir.m_82553_();
        // Cones shorter than 0.01 or with a non-positive base radius draw nothing.
        if (len < 0.01 || baseRadius <= 0) return;
        // 侧面
        for (int i = 0; i < sides; i++) {
            // Wraps the last side back to index 0 so the surface closes.
            int i2 = (i + 1) % sides;
            double a1 = 2 * Math.PI * i / sides;
            double a2 = 2 * Math.PI * i2 / sides;
            Vec3 d1 = right.m_82490_(Math.cos(a1)).m_82549_(perp2.m_82490_(Math.sin(a1)));
            Vec3 d2 = right.m_82490_(Math.cos(a2)).m_82549_(perp2.m_82490_(Math.sin(a2)));
            Vec3 p1b = from.m_82549_(d1.m_82490_(baseRadius));
            Vec3 p2b = from.m_82549_(d2.m_82490_(baseRadius));
            // Tip corners are taken in reverse angular order so the four points go round the
            // quad's outline instead of crossing it.
            Vec3 p1t = to.m_82549_(d2.m_82490_(tipRadius));
            Vec3 p2t = to.m_82549_(d1.m_82490_(tipRadius));
            DarkMagicRender.quad(poseStack, vertexConsumer, p1b, p2b, p1t, p2t, color);
        }
        // 底盖（扇形）
        for (int i = 0; i < sides; i++) {
            // Fills the base disc as a fan of triangles from the centre, one per side.
            int i2 = (i + 1) % sides;
            double a1 = 2 * Math.PI * i / sides;
            double a2 = 2 * Math.PI * i2 / sides;
            Vec3 d1 = right.m_82490_(Math.cos(a1)).m_82549_(perp2.m_82490_(Math.sin(a1)));
            Vec3 d2 = right.m_82490_(Math.cos(a2)).m_82549_(perp2.m_82490_(Math.sin(a2)));
            Vec3 v1 = from;
            Vec3 v2 = from.m_82549_(d1.m_82490_(baseRadius));
            Vec3 v3 = from.m_82549_(d2.m_82490_(baseRadius));
            // 添加微小的三角形扇形用于填充
            triangle(poseStack, vertexConsumer, v1, v2, v3, color);
        }
    }

    /**
     * Emits a triangle as two degenerate quads whose fourth vertex repeats the third, the second
     * in reversed order so both windings are present.
     */
    private static void triangle(PoseStack poseStack, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Color color) {
        // 两面地模拟概念上的薄三角形
        DarkMagicRender.quad(poseStack, vc, a, b, c, c, color);
        DarkMagicRender.quad(poseStack, vc, a, c, b, b, color);
    }

    /**
     * Multiplies all four channels, alpha included, by the factor clamped to 0..1 and rounds each;
     * (255, 100, 255, 50) at 0.5 becomes (128, 50, 128, 25), so colours darken as they fade.
     */
    private static Color scaleColor(Color c, float mul) {
        float m = Math.max(0f, Math.min(1f, mul));
        return new Color(
                Math.round(c.getRed() * m),
                Math.round(c.getGreen() * m),
                Math.round(c.getBlue() * m),
                Math.round(c.getAlpha() * m)
        );
    }

    /**
     * 渲染激光起点的球形（发光）
     */
    private static void renderStartSphere(PoseStack poseStack, VertexConsumer vertexConsumer,
                                          Vec3 center, double radius, float alpha, float time) {
        // 8 latitude bands by 12 sectors give 96 quads; the sphere is built around the world Y
        // axis, not the beam axis.
        int detail = 8; // 球体细节级别
        int sectors = 12;

        // Alpha already includes growFactor and fade, so the shell is invisible at birth and
        // reaches at most about 40 of 255 opacity.
        Color sphereColor = new Color(255, 100, 255, (int)(40 * alpha));

        // 使用球坐标渲染球体
        for (int i = 0; i < detail; i++) {
            // Theta runs pole to pole over π and phi around the full circle, spherical coordinates
            // with Y as the polar axis.
            double theta1 = Math.PI * i / detail;
            double theta2 = Math.PI * (i + 1) / detail;

            double sinTheta1 = Math.sin(theta1);
            double cosTheta1 = Math.cos(theta1);
            double sinTheta2 = Math.sin(theta2);
            double cosTheta2 = Math.cos(theta2);

            for (int j = 0; j < sectors; j++) {
                double phi1 = 2 * Math.PI * j / sectors;
                double phi2 = 2 * Math.PI * (j + 1) / sectors;

                double sinPhi1 = Math.sin(phi1);
                double cosPhi1 = Math.cos(phi1);
                double sinPhi2 = Math.sin(phi2);
                double cosPhi2 = Math.cos(phi2);

                // 计算四个顶点
                Vec3 v1 = center.m_82520_(
                        radius * sinTheta1 * cosPhi1,
                        radius * cosTheta1,
                        radius * sinTheta1 * sinPhi1
                );
                Vec3 v2 = center.m_82520_(
                        radius * sinTheta1 * cosPhi2,
                        radius * cosTheta1,
                        radius * sinTheta1 * sinPhi2
                );
                Vec3 v3 = center.m_82520_(
                        radius * sinTheta2 * cosPhi2,
                        radius * cosTheta2,
                        radius * sinTheta2 * sinPhi2
                );
                Vec3 v4 = center.m_82520_(
                        radius * sinTheta2 * cosPhi1,
                        radius * cosTheta2,
                        radius * sinTheta2 * sinPhi1
                );

                // 渲染四边形
                Vec3 n1 = v1.m_82546_(center).m_82541_();
                // Normals point radially outward from the centre for smooth shading.
                Vec3 n2 = v2.m_82546_(center).m_82541_();
                Vec3 n3 = v3.m_82546_(center).m_82541_();
                Vec3 n4 = v4.m_82546_(center).m_82541_();

                addQuadWithNormals(poseStack, vertexConsumer, v1, v2, v3, v4, n1, n2, n3, n4, sphereColor, 1.0f);
            }
        }

        // 添加一个较小的内部球体作为核心
        Color coreColor = new Color(255, 200, 255, (int)(80 * alpha));
        // Inner core at 30 % of the radius and twice the shell's opacity.
        renderSmallCoreSphere(poseStack, vertexConsumer, center, radius * 0.3, coreColor);
    }

    /**
     * 渲染小型核心球体
     */
    private static void renderSmallCoreSphere(PoseStack poseStack, VertexConsumer vertexConsumer,
                                              Vec3 center, double radius, Color color) {
        // Same construction as the outer sphere with a coarser 6 × 8 = 48 quads.
        int detail = 6;
        int sectors = 8;

        for (int i = 0; i < detail; i++) {
            double theta1 = Math.PI * i / detail;
            double theta2 = Math.PI * (i + 1) / detail;

            double sinTheta1 = Math.sin(theta1);
            double cosTheta1 = Math.cos(theta1);
            double sinTheta2 = Math.sin(theta2);
            double cosTheta2 = Math.cos(theta2);

            for (int j = 0; j < sectors; j++) {
                double phi1 = 2 * Math.PI * j / sectors;
                double phi2 = 2 * Math.PI * (j + 1) / sectors;

                double sinPhi1 = Math.sin(phi1);
                double cosPhi1 = Math.cos(phi1);
                double sinPhi2 = Math.sin(phi2);
                double cosPhi2 = Math.cos(phi2);

                Vec3 v1 = center.m_82520_(
                        radius * sinTheta1 * cosPhi1,
                        radius * cosTheta1,
                        radius * sinTheta1 * sinPhi1
                );
                Vec3 v2 = center.m_82520_(
                        radius * sinTheta1 * cosPhi2,
                        radius * cosTheta1,
                        radius * sinTheta1 * sinPhi2
                );
                Vec3 v3 = center.m_82520_(
                        radius * sinTheta2 * cosPhi2,
                        radius * cosTheta2,
                        radius * sinTheta2 * sinPhi2
                );
                Vec3 v4 = center.m_82520_(
                        radius * sinTheta2 * cosPhi1,
                        radius * cosTheta2,
                        radius * sinTheta2 * sinPhi1
                );

                Vec3 n1 = v1.m_82546_(center).m_82541_();
                Vec3 n2 = v2.m_82546_(center).m_82541_();
                Vec3 n3 = v3.m_82546_(center).m_82541_();
                Vec3 n4 = v4.m_82546_(center).m_82541_();

                addQuadWithNormals(poseStack, vertexConsumer, v1, v2, v3, v4, n1, n2, n3, n4, color, 1.0f);
            }
        }
    }

    /**
     * 渲染圆柱体激光束身（沿方向延伸）
     */
    private static void renderCylinder(PoseStack poseStack, VertexConsumer vertexConsumer,
                                       Vec3 start, Vec3 end, Vec3 right, Vec3 perp2,
                                       double radius, Color color, float intensity) {
        int sectors = 12; // 圆柱体的边数
        Vec3 direction = end.m_82546_(start);
        double distance = direction.m_82553_();

        // Beams shorter than 0.01 are skipped.
        if (distance < 0.01) return;

        Vec3 normalizedDir = direction.m_82541_();

        // 适当地将圆柱体分割成更多的段以获得平滑效果
        int segments = Math.max(4, Math.min(16, (int)(distance / 1.5)));

        // Segment count is distance / 1.5 clamped to 4..16: a 12-block beam gets 8, a 3-block one
        // 4 and a 30-block one 16. Each segment adds 12 side quads.
        for (int i = 0; i < segments; i++) {
            double t1 = (double) i / segments;
            double t2 = (double) (i + 1) / segments;

            Vec3 p1 = start.m_82549_(normalizedDir.m_82490_(distance * t1));
            Vec3 p2 = start.m_82549_(normalizedDir.m_82490_(distance * t2));

            // 绕圆周逐边生成侧面
            for (int s = 0; s < sectors; s++) {
                int nextS = (s + 1) % sectors;
                double angle1 = 2 * Math.PI * s / sectors;
                double angle2 = 2 * Math.PI * nextS / sectors;

                // 圆柱体侧面的四个顶点
                Vec3 offset1a = right.m_82490_(Math.cos(angle1) * radius).m_82549_(perp2.m_82490_(Math.sin(angle1) * radius));
                // Offsets depend only on the angle, so both ends of a segment share one radius and
                // the cylinder is straight, not tapered.
                Vec3 offset1b = right.m_82490_(Math.cos(angle2) * radius).m_82549_(perp2.m_82490_(Math.sin(angle2) * radius));
                Vec3 offset2a = right.m_82490_(Math.cos(angle1) * radius).m_82549_(perp2.m_82490_(Math.sin(angle1) * radius));
                Vec3 offset2b = right.m_82490_(Math.cos(angle2) * radius).m_82549_(perp2.m_82490_(Math.sin(angle2) * radius));

                Vec3 v1 = p1.m_82549_(offset1a);
                Vec3 v2 = p1.m_82549_(offset1b);
                Vec3 v3 = p2.m_82549_(offset2b);
                // v1 to v4 go round the quad: near ring at angle1 then angle2, far ring back from
                // angle2 to angle1.
                Vec3 v4 = p2.m_82549_(offset2a);

                // 计算法线（从轴向外指向）
                // 计算圆柱体局部空间中的法线，然后转换到世界空间
                Vec3 localNormal1 = new Vec3(Math.cos(angle1), 0, Math.sin(angle1)).m_82541_();
                Vec3 localNormal2 = new Vec3(Math.cos(angle2), 0, Math.sin(angle2)).m_82541_();

                // 将法线转换到世界空间（使用 right 和 perp2 作为基底）
                Vec3 worldNormal1 = right.m_82490_(localNormal1.f_82479_).m_82549_(perp2.m_82490_(localNormal1.f_82481_)).m_82541_();
                // Normals are the unit cross-section directions at each edge angle, so lighting
                // varies smoothly around the circumference.
                Vec3 worldNormal2 = right.m_82490_(localNormal2.f_82479_).m_82549_(perp2.m_82490_(localNormal2.f_82481_)).m_82541_();

                addQuadWithNormals(poseStack, vertexConsumer, v1, v2, v3, v4,
                        worldNormal1, worldNormal2, worldNormal2, worldNormal1, color, intensity);
            }
        }
    }

    /**
     * 在光束内部渲染能量流动效果
     */
    private static void renderEnergyFlow(PoseStack poseStack, VertexConsumer vertexConsumer,
                                         Vec3 start, Vec3 end, Vec3 direction,
                                         Vec3 right, Vec3 perp2, double radius, float alpha, float time) {
        Vec3 fullDirection = end.m_82546_(start);
        double beamLength = fullDirection.m_82553_();

        // Beams under 0.1 long draw no spiral.
        if (beamLength < 0.1) return;

        Vec3 normalizedDir = fullDirection.m_82541_();

        // 绘制 2 条螺旋线以显示能量流动
        int spirals = 2;
        // 24 steps over six turns leaves four steps per turn, so each spiral is a coarse, faceted
        // ribbon.
        int steps = 24; // 螺旋上的分段数

        for (int s = 0; s < spirals; s++) {
            // An offset of half a turn puts the second spiral on the opposite side of the axis.
            float spiralOffset = (float) s / spirals;

            for (int i = 0; i < steps; i++) {
                float t1 = (float) i / steps;
                float t2 = (float) (i + 1) / steps;

                // 计算螺旋角度（多次旋转）
                double angle1 = (t1 * 6.0f + time * 2.0f + spiralOffset) * Math.PI * 2;
                // Angles advance six full turns along the beam and two turns per 2000 ms time
                // cycle, so the spiral twists along the beam as time passes.
                double angle2 = (t2 * 6.0f + time * 2.0f + spiralOffset) * Math.PI * 2;

                // 光束轴上的基准点
                Vec3 p1Base = start.m_82549_(normalizedDir.m_82490_(beamLength * t1));
                Vec3 p2Base = start.m_82549_(normalizedDir.m_82490_(beamLength * t2));

                Vec3 offset1 = right.m_82490_(Math.cos(angle1) * radius).m_82549_(perp2.m_82490_(Math.sin(angle1) * radius));
                Vec3 offset2 = right.m_82490_(Math.cos(angle2) * radius).m_82549_(perp2.m_82490_(Math.sin(angle2) * radius));

                // 计算每个顶点的正确法线
                Vec3 localNormal1 = new Vec3(Math.cos(angle1), 0, Math.sin(angle1)).m_82541_();
                Vec3 localNormal2 = new Vec3(Math.cos(angle2), 0, Math.sin(angle2)).m_82541_();

                Vec3 worldNormal1 = right.m_82490_(localNormal1.f_82479_).m_82549_(perp2.m_82490_(localNormal1.f_82481_)).m_82541_();
                Vec3 worldNormal2 = right.m_82490_(localNormal2.f_82479_).m_82549_(perp2.m_82490_(localNormal2.f_82481_)).m_82541_();

                // 螺旋线颜色（绿色分量随位置和时间脉动）
                float brightness = 0.5f + 0.5f * (float) Math.sin(t1 * 10.0f + time * Math.PI * 4);
                // Green swings 0..200 with brightness (100 at the midpoint), shifting the ribbon
                // between magenta and pale pink; opacity is 180 × alpha.
                Color flowColor = new Color(
                        255,
                        (int)(200 * brightness),
                        255,
                        (int)(180 * alpha)
                );

                // 以外侧与内侧顶点构成螺旋带
                Vec3 p1 = p1Base.m_82549_(offset1);
                Vec3 p2 = p2Base.m_82549_(offset2);
                // Inner edge at 70 % of the radius gives the ribbon its width.
                Vec3 p3 = p2Base.m_82549_(offset2.m_82490_(0.7)); // 内顶点较小
                Vec3 p4 = p1Base.m_82549_(offset1.m_82490_(0.7));

                addQuadWithNormals(poseStack, vertexConsumer, p1, p2, p3, p4,
                        worldNormal1, worldNormal2, worldNormal2, worldNormal1, flowColor, 1.0f);
            }
        }
    }

    /**
     * 添加四边形并自定义每个顶点的法线
     */
    private static void addQuadWithNormals(PoseStack poseStack, VertexConsumer vertexConsumer,
                                           Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                                           Vec3 n1, Vec3 n2, Vec3 n3, Vec3 n4,
                                           Color color, float intensity) {
        // 颜色分量
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        int a = color.getAlpha();

        // Each quad maps the whole 0..1 texture range, corners in the same order as v1 to v4.
        float minU = 0.0f;
        float maxU = 1.0f;
        float minV = 0.0f;
        float maxV = 1.0f;

        // The current pose matrix, carrying the camera translation from onRenderLevel, is applied
        // to each vertex position.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 为每个顶点使用各自的法线（逐顶点法线以获得平滑光照），光照取全亮度

        // 顶点 1
        vertexConsumer.m_252986_(matrix, (float)v1.f_82479_, (float)v1.f_82480_, (float)v1.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(minU, minV)
                .m_7120_(240, 240)
                .m_5601_((float)n1.f_82479_, (float)n1.f_82480_, (float)n1.f_82481_)
                .m_5752_();

        // 顶点 2
        vertexConsumer.m_252986_(matrix, (float)v2.f_82479_, (float)v2.f_82480_, (float)v2.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(maxU, minV)
                .m_7120_(240, 240)
                .m_5601_((float)n2.f_82479_, (float)n2.f_82480_, (float)n2.f_82481_)
                .m_5752_();

        // 顶点 3
        vertexConsumer.m_252986_(matrix, (float)v3.f_82479_, (float)v3.f_82480_, (float)v3.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(maxU, maxV)
                .m_7120_(240, 240)
                .m_5601_((float)n3.f_82479_, (float)n3.f_82480_, (float)n3.f_82481_)
                .m_5752_();

        // 顶点 4
        vertexConsumer.m_252986_(matrix, (float)v4.f_82479_, (float)v4.f_82480_, (float)v4.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(minU, maxV)
                .m_7120_(240, 240)
                .m_5601_((float)n4.f_82479_, (float)n4.f_82480_, (float)n4.f_82481_)
                .m_5752_();
    }

    /**
     * 激光数据 - 支持渐入渐出（融合“爆炸闪光”的发射动画）
     */
    private static class ActiveLaser {
        /**
         * Supplies the beam's start, direction, range and width, read each frame.
         */
        final LaserAttackEvent event;
        final long birthTime; // 激光生成的时间（发射动画的参考起点）
        final ResourceLocation dimension; // 激光所属的维度

        /**
         * Null while the laser is firing; set once by startFadeOut and never cleared.
         */
        private Long fadeOutStartTime;

    /**
     * One over 700 ms, so launch progress is elapsed milliseconds times this.
     */
    private static final float GROW_RATE_PER_MS = 1.0f / BEAM_GROW_IN_DURATION;

        ActiveLaser(LaserAttackEvent event, ResourceLocation dimension, long birthTime) {
            this.event = event;
            this.birthTime = birthTime;
            this.dimension = dimension;
            this.fadeOutStartTime = null;
        }

        void startFadeOut() {
            if (fadeOutStartTime == null) {
                // Uses the wall clock, the same source as the frame timestamp, so fade timing
                // lines up with render time.
                fadeOutStartTime = System.currentTimeMillis();
            }
        }

        /**
         * False while not fading, so a laser stays until endLaser starts its fade.
         */
        boolean isFadeOutComplete(long currentTime) {
            if (fadeOutStartTime != null) {
                return (currentTime - fadeOutStartTime) >= FADE_OUT_DURATION;
            }
            return false;
        }

        // --- 形态1：初始爆裂，然后逐渐增大 ---
        private float launchProgress(long currentTime) {
            // Clamped at 0 so a birth time later than the frame timestamp yields progress 0 rather
            // than negative.
            long dt = Math.max(0, currentTime - birthTime);
            float p = dt * GROW_RATE_PER_MS; // 0→1
            // Capped at 1 from 700 ms on; 350 ms gives 0.5.
            return p > 1.0f ? 1.0f : p;
        }

        float getDisplayAlpha(long currentTime) {
            float p = launchProgress(currentTime); // 0→1
            // Starts at 0.95 + 0.1 = 1.05 and eases quadratically to 0.95; at p = 0.5 it is 0.975.
            float a = BEAM_PEAK_ALPHA + 0.1f * (1 - p) * (1 - p);
            return a;
        }

        double getSizeScale(long currentTime) {
            float p = launchProgress(currentTime);
            double grow = Math.pow(p, 0.55);
            double overshoot = 0.16 * Math.sin(Math.min(1.0f, p) * Math.PI);
            // p = 0 gives 0.1; p = 0.5 gives 0.1 + 0.9 × 0.683 + 0.16 ≈ 0.875; p = 1 gives 1.0 as
            // the sine overshoot returns to zero.
            return BEAM_GROW_FROM + (1.0 - BEAM_GROW_FROM) * grow + overshoot;
        }

        // 闪爆强度：在短窗口内激增，随后平滑淡出
        float getBurstIntensity(long currentTime) {
            if (fadeOutStartTime != null) {
                // Held at 0.3 during fade-out, whatever the launch phase.
                return 0.3f;
            }
            float p = launchProgress(currentTime);
            // Cutoff is 320 / 700 ≈ 0.457 progress; u rescales the burst window to 0..1.
            float cutoff = LAUNCH_BURST_DURATION / BEAM_GROW_IN_DURATION;
            if (p >= cutoff) return 0.0f;
            float u = p / cutoff;
            if (u <= LAUNCH_BURST_FADE_START) return 1.0f;
            float t = (u - LAUNCH_BURST_FADE_START) / (1.0f - LAUNCH_BURST_FADE_START);
            // Quadratic fall-off from 1 at u = 0.55 to 0 at u = 1; 200 ms after birth gives u ≈
            // 0.625, t ≈ 0.167 and intensity ≈ 0.69.
            return (1.0f - t) * (1.0f - t);
        }

        float getFadeFactor(long currentTime) {
            if (fadeOutStartTime == null) {
                return 0.0f;
            }
            // Linear 0..1 over 420 ms: 210 ms into the fade gives 0.5, so finalAlpha is 0.5 and
            // colours are halved.
            float progress = (float)(currentTime - fadeOutStartTime) / FADE_OUT_DURATION;
            // A frame timestamp earlier than the fade start counts as not faded.
            if (progress < 0.0f) return 0.0f;
            if (progress > 1.0f) return 1.0f;
            return progress;
        }
    }
}
