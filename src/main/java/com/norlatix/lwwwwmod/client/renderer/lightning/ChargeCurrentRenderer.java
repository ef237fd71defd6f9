/*
 * Draws a client-side lightning "charge" effect in the world. `add` registers a charge in a
 * concurrent map under an increasing id. The Forge render-stage handler walks that map every
 * frame, drops entries older than their duration plus the burst window, and skips entries that
 * belong to another dimension. `renderCharge` takes its center from the live target entity or from
 * the stored fallback, then maps elapsed time to one of three phases: `renderRush`,
 * `renderOverflow` or `renderBurst`. Each phase turns its paths into jagged polylines with
 * `buildJaggedLine` and draws them as a wide glow line under a narrow core line through
 * `renderBolt`. Randomness comes from per-charge seeds, so a shape repeats from frame to frame.
 */
package com.norlatix.lwwwwmod.client.renderer.lightning;

import com.norlatix.lwwwwmod.client.renderer.util.DarkMagicRender;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * “蓄雷”的 3D 电流效果。
 *
 * <ul>
 *   <li>{@link #ACTIVE} - {@code id → ActiveCharge}，由 {@link #add} 登记，过期后在渲染循环中清除。</li>
 *   <li>{@link #onRenderLevel} - 渲染循环入口：在 {@link RenderLevelStageEvent.Stage#AFTER_TRIPWIRE_BLOCKS}
 *       阶段渲染；剥离相机偏移后用世界坐标。</li>
 * </ul>
 *
 * <p>三阶段效果：<ol>
 *   <li><b>BLINK</b>（progress &lt; {@link #RUSH_END}）：从每个起点经 {@link #BLINK_COUNT} 次闪现跳向中心；
 *       当前段用锯齿电线画出刀头，并拖着最多 2 节越来越暗的旧电线残影。路线经过确定性扰动。</li>
 *   <li><b>OVERFLOW</b>（{@link #RUSH_END} ≤ progress &lt; 1.0）：目标身体周围不断跳出卷曲电弧和迸射电弧，
 *       数量与亮度随蓄雷上升；中央有一团逐渐变大的白色蓄雷球。</li>
 *   <li><b>BURST</b>（{@link #BURST_MS} 内）：从中心爆开 {@link #BURST_LINES} 根电线向外辐射，
 *       中心球随之缩小淡出。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChargeCurrentRenderer {

    /**
     * A ConcurrentHashMap iterator tolerates entries being put during the render loop's traversal,
     * and it supports the iterator.remove used for pruning.
     */
    private static final Map<Long, ActiveCharge> ACTIVE = new ConcurrentHashMap<>();
    /**
     * incrementAndGet makes the first id 1, and every call gets a fresh key, so no charge replaces
     * another.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();
    /**
     * Used only to draw each charge's seed; every shape is drawn from a new Random built from that
     * seed.
     */
    private static final Random RANDOM = new Random();

    /** 爆发阶段（冲量电弧 + 爆开闪球）显示时间（毫秒）。 */
    private static final long BURST_MS = 260L;
    /** 闪现阶段占 duration 的比例；其余时间为过载阶段。 */
    private static final float RUSH_END = 0.35f;
    /** 从起点到中心的闪现跳跃次数。 */
    private static final int BLINK_COUNT = 7;
    /** 每次闪现中刀头冲到下一落点所用的时间比例。 */
    private static final float BLINK_DASH_FRACTION = 0.4f;

    /** 闪现锯齿线折数。 */
    private static final int RUSH_SEGMENTS = 5;
    /** 爆发锯齿线折数。 */
    private static final int BURST_SEGMENTS = 5;
    /** 爆发向用户周围广射的线条数。 */
    private static final int BURST_LINES = 7;
    /** 蓄雷球周围“过载飞电”（高频跳的跳电）跳一次的桶宽（毫秒）。约 22 次/秒：微弱、快速、此起彼伏。 */
    private static final long OVERFLOW_BUCKET_MS = 45L;
    /** 过载电弧的基础数量；随蓄雷上升最多再增加 {@link #OVERFLOW_ARCS_EXTRA} 条。 */
    private static final int OVERFLOW_ARCS_BASE = 6;
    private static final int OVERFLOW_ARCS_EXTRA = 4;

    /**
     * Side offset of the rush and burst zigzags, in world units; the second side axis gets 0.65 of
     * it.
     */
    private static final double RUSH_AMPLITUDE = 0.10;
    private static final double BURST_AMPLITUDE = 0.18;

    /**
     * Reference axis that buildJaggedLine crosses with a line's direction to get perpendicular
     * offset directions.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * CORE colors the growing overflow orb; BURST_CORE colors the shrinking orb of the burst.
     */
    private static final Color CORE = DarkMagicRender.rgba(255, 255, 230, 0.95f);
    private static final Color BURST_CORE = DarkMagicRender.rgba(255, 255, 245, 1.0f);

    /**
     * Only static members are used, so there are no instances.
     */
    private ChargeCurrentRenderer() {}

    /** 登记一次蓄雷效果。 */
    public static void add(int targetId, Vec3[] starts, Vec3 fallbackCenter, int durationTicks,
            ResourceLocation dimension) {
        // Null or empty starts register nothing and use up no id.
        if (starts == null || starts.length == 0) return;
        // The array is copied, so later writes to the caller's array do not move this charge's
        // start points.
        Vec3[] copy = new Vec3[starts.length];
        for (int i = 0; i < starts.length; i++) copy[i] = starts[i];
        // The duration is floored at 1 tick, so durationMs is at least 50 and the progress
        // division never divides by zero.
        ACTIVE.put(NEXT_ID.incrementAndGet(),
                new ActiveCharge(targetId, copy, fallbackCenter, Math.max(1, durationTicks),
                        dimension, RANDOM.nextLong()));
    }

    /**
     * Picked up through the class-level EventBusSubscriber on the client FORGE bus, so the method
     * must stay static.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage; drawing in only one stage keeps each charge to one pass
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        if (ACTIVE.isEmpty()) return;

        // With no client level there is nothing to draw into, and expired entries stay until a
        // level exists.
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // Phase timing is in wall-clock milliseconds, compared with birthTime, which is also from
        // System.currentTimeMillis.
        long now = System.currentTimeMillis();
        ResourceLocation currentDimension = level.m_46472_().m_135782_();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cameraPos = event.getCamera().m_90583_();

        // Pushes the pose and shifts it by minus the camera position so the helpers can take world
        // coordinates; the pop below must stay paired with this push.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // All charges share one consumer of this render type.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        Iterator<Map.Entry<Long, ActiveCharge>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveCharge charge = iterator.next().getValue();
            // Example: 20 ticks give 1000 ms, so the entry is removed once it is older than 1260
            // ms, even when it belongs to another dimension.
            long durationMs = Math.max(1, charge.durationTicks) * 50L;
            if (now - charge.birthTime > durationMs + BURST_MS) {
                iterator.remove();
                continue;
            }
            // A null dimension draws in every dimension.
            if (charge.dimension != null && !charge.dimension.equals(currentDimension)) continue;
            renderCharge(poseStack, consumer, level, charge, now);
        }
        poseStack.m_85849_();

        // Ends the batch so the vertices queued above are submitted during this stage.
        bufferSource.m_109911_();
    }

    private static void renderCharge(PoseStack poseStack, VertexConsumer consumer, Level level,
            ActiveCharge charge, long now) {
        // When the target is a living entity, the center is its mid-height and the body size
        // follows its size; otherwise fallbackCenter is used with a default body of 0.58 by 0.95.
        Entity entity = level.m_6815_(charge.targetId);
        Vec3 center;
        double bodyRadius = 0.58;
        double bodyHeight = 0.95;
        if (entity instanceof LivingEntity living) {
            center = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0);
            // Example: width 0.6 and height 1.8 give a center raised by 0.9, a radius of max(0.45,
            // 0.45) = 0.45 and a height of max(0.65, 1.26) = 1.26.
            bodyRadius = Math.max(0.45, living.m_20205_() * 0.75);
            bodyHeight = Math.max(0.65, living.m_20206_() * 0.70);
        } else {
            center = charge.fallbackCenter;
        }

        long durationMs = Math.max(1, charge.durationTicks) * 50L;
        long elapsed = now - charge.birthTime;
        // After the duration, burst goes from 0 to 1 over BURST_MS; the render loop removes the
        // entry soon after burst reaches 1.
        if (elapsed >= durationMs) {
            float burst = Mth.m_14036_((elapsed - durationMs) / (float) BURST_MS, 0f, 1f);
            renderBurst(poseStack, consumer, charge, center, burst, now);
            return;
        }

        // Example with 1000 ms: at 200 ms progress is 0.2 and rush is 0.571; at 700 ms progress is
        // 0.7 and coil is 0.35/0.65 ≈ 0.538.
        float progress = Mth.m_14036_((float) elapsed / durationMs, 0f, 1f);
        if (progress < RUSH_END) {
            float rush = progress / RUSH_END;
            renderRush(poseStack, consumer, charge, center, rush, now);
        } else {
            // OVERFLOW：progress ∈ [RUSH_END, 1]，coil ∈ [0, 1]，蓄雷单调上升。
            float coil = (progress - RUSH_END) / (1f - RUSH_END);
            renderOverflow(poseStack, consumer, charge, center, coil, now, bodyRadius, bodyHeight);
        }
    }

    private static void renderRush(PoseStack poseStack, VertexConsumer consumer, ActiveCharge charge,
            Vec3 center, float rush, long now) {
        // Example: rush 0.5 gives blinkPos 3.5, index 3, local 0.5 and dash 1.25, clamped to 1, so
        // the head has already reached waypoint 4. The head reaches each waypoint in the first 40%
        // of a hop and holds there for the rest.
        float blinkPos = rush * BLINK_COUNT;
        // The clamp keeps index at 6 or below, so the target waypoint is the center at most.
        int index = Mth.m_14045_((int) Math.floor(blinkPos), 0, BLINK_COUNT - 1);
        float local = Mth.m_14036_(blinkPos - index, 0f, 1f);
        float dash = Mth.m_14036_(local / BLINK_DASH_FRACTION, 0f, 1f);

        for (int i = 0; i < charge.starts.length; i++) {
            Vec3 start = charge.starts[i];
            // Each start gets its own fixed seed, so its path differs from the others but stays
            // the same across frames.
            long seed = charge.seed + i * 31L;
            Vec3 from = blinkWaypoint(index, start, center, seed);
            Vec3 to = blinkWaypoint(index + 1, start, center, seed);
            Vec3 head = from.m_165921_(to, dash);

            // Draws up to two earlier hops as afterimages: the latest at 0.5 alpha and the one
            // before it at 0.2. Index 0 has none and index 1 has one.
            for (int k = Math.max(0, index - 2); k < index; k++) {
                Vec3 tailStart = blinkWaypoint(k, start, center, seed);
                Vec3 tailEnd = blinkWaypoint(k + 1, start, center, seed);
                float alpha = k == index - 1 ? 0.50f : 0.20f;
                renderRushSegment(poseStack, consumer, tailStart, tailEnd, now, seed + k, alpha);
            }
            // At the start of each hop the head is hidden until it has moved past 2% of the hop.
            if (dash > 0.02f) {
                renderRushSegment(poseStack, consumer, from, head, now, seed + index, 1.0f);
            }
        }
    }

    private static void renderRushSegment(PoseStack poseStack, VertexConsumer consumer,
            Vec3 from, Vec3 to, long now, long seed, float alpha) {
        // Passing now keeps the endpoints fixed while the zigzag wobbles over time.
        List<Vec3> points = buildJaggedLine(from, to, now, seed, RUSH_AMPLITUDE, RUSH_SEGMENTS);
        Color core = DarkMagicRender.rgba(255, 255, 230, 0.95f * alpha);
        Color glow = DarkMagicRender.rgba(255, 196, 40, 0.42f * alpha);
        renderBolt(poseStack, consumer, points, core, glow, 0.035, 0.090);
    }

    /** 闪现落点：index=0 为起点，index=BLINK_COUNT 为中心，中间是确定性扰动的路径点。 */
    private static Vec3 blinkWaypoint(int index, Vec3 start, Vec3 center, long seed) {
        // The endpoints are exact; only waypoints 1 to 6 are displaced.
        if (index <= 0) return start;
        if (index >= BLINK_COUNT) return center;
        double t = index / (double) BLINK_COUNT;
        Vec3 base = start.m_165921_(center, t);
        // The seed depends only on the path seed and the index, so the head and the tail calls
        // recompute the same point.
        Random random = new Random(seed * 31L + index * 131L);
        double angle = random.nextDouble() * Math.PI * 2.0;
        // The sine envelope is zero at both ends and largest mid-path. Example: index 3 gives t =
        // 3/7 and an envelope of about 0.97, so the lateral offset is 0.35–0.80 and the vertical
        // offset up to ±0.25, both times that envelope.
        double envelope = Math.sin(t * Math.PI);
        double lateral = (0.35 + random.nextDouble() * 0.45) * envelope;
        double vertical = (random.nextDouble() - 0.5) * 0.5 * envelope;
        return base.m_82520_(Math.cos(angle) * lateral,
                vertical,
                Math.sin(angle) * lateral);
    }

    private static void renderOverflow(PoseStack poseStack, VertexConsumer consumer, ActiveCharge charge,
            Vec3 center, float coil, long now, double bodyRadius, double bodyHeight) {
        // 桶化种子：每 OVERFLOW_BUCKET_MS 重抽一轮飞电，并把“桶时间”同时用来给飞电相位，
        // 这样微弱电弧在桶内相位连续平滑。
        long bucket = now / OVERFLOW_BUCKET_MS;
        // One Random is shared by all arcs of a bucket and read in order. A change to the number
        // of draws in either helper shifts every later arc, and a new bucket every 45 ms
        // reshuffles them.
        Random random = new Random(charge.seed ^ (bucket * 0x9E3779B97F4A7C15L));
        // flickerTime is the bucket's start time, so the phases of the arcs stay fixed within a
        // bucket.
        long flickerTime = bucket * OVERFLOW_BUCKET_MS;
        // Example: coil 0.5 gives intensity 0.775 and 6 + round(2) = 8 arcs; coil 0 gives 6 arcs
        // and coil 1 gives 10.
        float intensity = 0.55f + 0.45f * coil;              // 越蓄越亮
        int arcs = OVERFLOW_ARCS_BASE + Math.round(OVERFLOW_ARCS_EXTRA * coil);

        for (int i = 0; i < arcs; i++) {
            // The first three arcs (OVERFLOW_ARCS_BASE / 2) curl around the body; the rest are
            // spikes, from 3 up to 7 of them.
            if (i < OVERFLOW_ARCS_BASE / 2) {
                renderCurlingArc(poseStack, consumer, center, bodyRadius, bodyHeight, random,
                        flickerTime, intensity);
            } else {
                renderOverflowSpike(poseStack, consumer, center, bodyRadius, bodyHeight, random,
                        flickerTime, charge.seed + i * 71L + bucket, intensity);
            }
        }

        // 中心蓄雷球：随蓄雷上升而变大。
        DarkMagicRender.orb(poseStack, consumer, center, 0.10 + 0.08 * coil, CORE, 8, 5);

    }

    /** “卷过去”：绕身体弯曲并向外展开的电弧。 */
    private static void renderCurlingArc(PoseStack poseStack, VertexConsumer consumer,
            Vec3 center, double bodyRadius, double bodyHeight, Random random,
            long flickerTime, float intensity) {
        // The sweep is within ±0.8 rad. The start radius is 20–50% of the body radius, and the end
        // radius adds another 35–90%, so the arc moves outward.
        double startAngle = random.nextDouble() * Math.PI * 2.0;
        double sweep = (random.nextDouble() - 0.5) * 1.6;         // 绕身体弯的角度
        double startRadius = bodyRadius * (0.20 + random.nextDouble() * 0.30);
        double endRadius = startRadius + bodyRadius * (0.35 + random.nextDouble() * 0.55);
        double baseY = (random.nextDouble() - 0.5) * bodyHeight * 0.70;
        double rise = (random.nextDouble() - 0.5) * bodyHeight * 0.55;

        List<Vec3> points = new ArrayList<>(5);
        // Five points on a smooth spiral instead of a zigzag; the radius wobbles by ±10% and the
        // height by ±0.03 per point.
        int segments = 4;
        for (int j = 0; j <= segments; j++) {
            double t = j / (double) segments;
            double angle = startAngle + sweep * t;
            double radius = (startRadius + (endRadius - startRadius) * t)
                    * (1.0 + 0.10 * Math.sin(flickerTime * 0.05 + j * 2.1));
            double y = baseY + rise * t + Math.sin(flickerTime * 0.08 + j * 2.7) * 0.03;
            points.add(center.m_82520_(Math.cos(angle) * radius, y, Math.sin(angle) * radius));
        }

        // Alpha ranges from 0.35 to 0.75, scaled by intensity, so the arcs brighten as the charge
        // builds.
        float alpha = (0.35f + random.nextFloat() * 0.4f) * intensity;
        Color core = DarkMagicRender.rgba(255, 255, 230, 0.90f * alpha);
        Color glow = DarkMagicRender.rgba(255, 196, 40, 0.40f * alpha);
        renderBolt(poseStack, consumer, points, core, glow, 0.025, 0.070);
    }

    /** “飞电跳”：从躯干附近向外迸射的短电弧。 */
    private static void renderOverflowSpike(PoseStack poseStack, VertexConsumer consumer,
            Vec3 center, double bodyRadius, double bodyHeight, Random random,
            long flickerTime, long seed, float intensity) {
        // The spike starts 15–50% of the body radius out from the axis, within ±42.5% of the body
        // height.
        double angle = random.nextDouble() * Math.PI * 2.0;
        double startRadius = bodyRadius * (0.15 + random.nextDouble() * 0.35);
        double y = (random.nextDouble() - 0.5) * bodyHeight * 0.85;
        Vec3 from = center.m_82520_(Math.cos(angle) * startRadius, y, Math.sin(angle) * startRadius);

        // The outward direction bends up to ±0.65 rad from the radial angle, and the length is
        // 35–90% of the body radius.
        double outAngle = angle + (random.nextDouble() - 0.5) * 1.3;
        double length = bodyRadius * (0.35 + random.nextDouble() * 0.55);
        double rise = (random.nextDouble() - 0.5) * bodyHeight * 0.45;
        Vec3 to = from.m_82520_(Math.cos(outAngle) * length, rise, Math.sin(outAngle) * length);

        // The amplitude is 0.06–0.12. Because the seed includes the bucket, each spike's zigzag
        // changes with every bucket.
        double amplitude = 0.06 + random.nextDouble() * 0.06;
        List<Vec3> points = buildJaggedLine(from, to, flickerTime, seed, amplitude, 4);
        float alpha = (0.50f + random.nextFloat() * 0.50f) * intensity;
        Color core = DarkMagicRender.rgba(255, 255, 230, 0.90f * alpha);
        Color glow = DarkMagicRender.rgba(255, 196, 40, 0.40f * alpha);
        renderBolt(poseStack, consumer, points, core, glow, 0.030, 0.080);
    }

    private static void renderBurst(PoseStack poseStack, VertexConsumer consumer, ActiveCharge charge,
            Vec3 center, float burst, long now) {
        // Seeding from charge.seed alone gives the same ray directions in every burst frame. The
        // rays fade as burst goes up.
        float alpha = 1f - burst;
        Random random = new Random(charge.seed);
        for (int i = 0; i < BURST_LINES; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double vertical = (random.nextDouble() - 0.5) * 1.5;
            double length = 1.2 + random.nextDouble() * 1.6;
            // The direction is normalized, so a vertical component of ±0.75 tilts a ray without
            // changing its length.
            Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).m_82541_();
            // Rays grow from 55% to 100% of their length. Example: length 2.0 at burst 0.5 reaches
            // 2.0 × 0.775 = 1.55.
            Vec3 to = center.m_82549_(direction.m_82490_(length * (0.55 + 0.45 * burst)));
            List<Vec3> points = buildJaggedLine(center, to, now, charge.seed + i * 53L, BURST_AMPLITUDE, BURST_SEGMENTS);
            Color core = DarkMagicRender.rgba(255, 255, 235, alpha);
            Color glow = DarkMagicRender.rgba(255, 180, 30, 0.55f * alpha);
            renderBolt(poseStack, consumer, points, core, glow, 0.045, 0.110);
        }

        // The orb shrinks from 0.30 to 0 and is skipped below 0.02, when burst is above about
        // 0.933.
        double coreRadius = 0.30 * (1.0 - burst);
        if (coreRadius > 0.02) {
            DarkMagicRender.orb(poseStack, consumer, center, coreRadius, BURST_CORE, 8, 5);
        }
    }

    /**
     * 在 {@code points} 上画多段粗线，每段先画一层较宽的外发光，再画一层较窄的实心核心。
     */
    private static void renderBolt(PoseStack poseStack, VertexConsumer consumer, List<Vec3> points,
            Color coreColor, Color glowColor, double coreWidth, double glowWidth) {
        // Each segment draws its glow before its core, so the core lies on top; a list of fewer
        // than two points draws nothing.
        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 from = points.get(i);
            Vec3 to = points.get(i + 1);
            // Skips degenerate segments shorter than 0.001 units (squared distance 1e-6).
            if (from.m_82557_(to) < 1.0e-6) continue;
            DarkMagicRender.glowLine(poseStack, consumer, from, to, glowWidth, glowColor);
            DarkMagicRender.glowLine(poseStack, consumer, from, to, coreWidth, coreColor);
        }
    }

    private static List<Vec3> buildJaggedLine(Vec3 from, Vec3 to, long now, long seed,
            double amplitude, int segments) {
        // Holds segments + 1 points: both endpoints plus the interior points.
        List<Vec3> points = new ArrayList<>(segments + 1);
        points.add(from);
        Vec3 direction = to.m_82546_(from);
        double length = direction.m_82553_();
        // Lines shorter than 0.02 stay straight with two points, which avoids a zero-length
        // normalization.
        if (length < 0.02) {
            points.add(to);
            return points;
        }

        Vec3 dirNorm = direction.m_82490_(1.0 / length);
        // Crossing a vertical direction with up gives zero, so the x axis is used instead. side2
        // is then perpendicular to both the direction and side1.
        Vec3 side1 = dirNorm.m_82537_(WORLD_UP);
        if (side1.m_82556_() < 1.0e-6) side1 = new Vec3(1.0, 0.0, 0.0);
        side1 = side1.m_82541_();
        Vec3 side2 = dirNorm.m_82537_(side1).m_82541_();
        // The phase moves with time and differs per seed, so lines drawn in the same frame don't
        // zigzag in step.
        double phase = now * 0.035 + seed * 0.017;

        // At least two segments give at least one interior point. Example: segments 5 puts
        // interior points at t = 0.2 to 0.8, six points in all.
        int count = Math.max(2, segments);
        for (int i = 1; i < count; i++) {
            double t = i / (double) count;
            double envelope = Math.sin(t * Math.PI);
            // The envelope keeps offsets near zero at the ends so the zigzag meets the exact
            // endpoints; the two axes use different frequencies.
            double offset1 = Math.sin(phase + i * 2.399) * amplitude * envelope;
            double offset2 = Math.cos(phase * 1.37 + i * 1.731) * amplitude * 0.65 * envelope;
            points.add(from.m_82549_(direction.m_82490_(t))
                    .m_82549_(side1.m_82490_(offset1))
                    .m_82549_(side2.m_82490_(offset2)));
        }
        points.add(to);
        return points;
    }

    /**
     * Fixed per-charge data; the renderer works out all motion from it and the current time.
     */
    private static final class ActiveCharge {
        final int targetId;
        final Vec3[] starts;
        final Vec3 fallbackCenter;
        final int durationTicks;
        final ResourceLocation dimension;
        final long seed;
        /**
         * Set when add builds the charge, so all phase times count from registration.
         */
        final long birthTime = System.currentTimeMillis();

        ActiveCharge(int targetId, Vec3[] starts, Vec3 fallbackCenter, int durationTicks,
                ResourceLocation dimension, long seed) {
            this.targetId = targetId;
            this.starts = starts;
            this.fallbackCenter = fallbackCenter;
            this.durationTicks = durationTicks;
            this.dimension = dimension;
            this.seed = seed;
        }
    }
}
